/*
 * Opens the system screen where the user lets this package draw over other apps. It goes through
 * the caller's launcher so that the caller receives the result.
 */
package com.prirebex.auto.utils.permission

import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.activity.result.ActivityResultLauncher

object DrawOverlaysPermission {
    fun launchCanDrawOverlaysSettings(launcher: ActivityResultLauncher<Intent>, packageName: String) {
        launcher.launch(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
    }
}
