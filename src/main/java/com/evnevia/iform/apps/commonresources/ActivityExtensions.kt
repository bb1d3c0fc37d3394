/*
 * Activity extension for runtime permissions that runs the success block when the permission is
 * already granted, runs the rationale block when the platform says to explain, and otherwise
 * launches the request.
 */
package com.evnevia.iform.apps.commonresources

import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

fun ComponentActivity.requestPermission(permission: String, launcher: ActivityResultLauncher<String>, successBlock: () -> Unit, rationalBlock: () -> Unit) {

    // The when matches the constant PERMISSION_GRANTED against the checkSelfPermission result, so
    // the first branch runs only for a granted permission.
    when(PackageManager.PERMISSION_GRANTED){
        ContextCompat.checkSelfPermission(
            this,
            permission
        ) ->{
            successBlock.invoke()
        }

        else ->{
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)){
                rationalBlock.invoke()
            }else{
                launcher.launch(permission)
            }
        }
    }
}
