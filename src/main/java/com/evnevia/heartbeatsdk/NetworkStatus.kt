package com.evnevia.heartbeatsdk

// One NetworkStatus and one checker serve all three SDK packages.
typealias NetworkStatus = com.dalledor.apps.apisdk.NetworkStatus
typealias NetworkStatusChecker = com.evnevia.iformdomainsdk.data.retrofit.NetworkStatusChecker
