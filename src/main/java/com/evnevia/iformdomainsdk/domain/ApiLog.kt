/*
 * Marks functions for logging, kept at runtime so ApiLogUtility.shouldLog can find it by
 * reflection.
 */
package com.evnevia.iformdomainsdk.domain

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ApiLog
