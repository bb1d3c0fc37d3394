package com.dalledor.apps.iform.core

import com.dalledor.apps.apisdk.NetworkStatus

/** The app's network check: the SDK's one checker (needs Iform.init first). */
object NetworkStatusChecker : NetworkStatus by com.evnevia.iformdomainsdk.data.retrofit.NetworkStatusChecker
