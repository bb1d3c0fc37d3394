/*
 * Tracking settings passed to Heartbeat.start, made Parcelable through @Parcelize so they can be
 * written to a Parcel.
 */
package com.evnevia.heartbeatsdk

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class HeartbeatConfig(val enabled:Boolean, val url:String, val username:String, val userId:Long, val profileId:Long, val updateIntervalMillis:Long) : Parcelable
