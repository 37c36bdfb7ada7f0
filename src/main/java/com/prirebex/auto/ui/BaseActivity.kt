/*
 * Checks two system permissions, accessibility for SelectToSpeakService and drawing over other
 * apps, and sends the user to the matching settings screen when one is missing. Each permission
 * has a check, an explaining-dialog opener and a direct opener, and both openers return at once
 * when the check already passes.
 */
package com.prirebex.auto.ui

import android.content.ActivityNotFoundException
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.accessibility.selecttospeak.SelectToSpeakService
import com.prirebex.auto.R
import com.prirebex.auto.utils.permission.DrawOverlaysPermission
import com.stardust.app.GlobalAppContext
import com.stardust.autojs.util.FloatingPermission
import com.stardust.view.accessibility.AccessibilityServiceUtils

open class BaseActivity : AppCompatActivity() {
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started; the empty callback means the settings result is ignored and the
     * grant is only seen through checkDrawOverlay.
     */
    private val drawOverlaysSettingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }

    /**
     * Any exception yields an empty string, so callers always get a value to display.
     */
    protected fun getVersionName(): String {
        return try {
            this.packageManager.getPackageInfo(this.packageName, 0).versionName
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Serves as the early-return guard for both accessibility openers.
     */
    fun checkAccessibility(): Boolean {
        val ctx = GlobalAppContext.get()
        return AccessibilityServiceUtils.isAccessibilityServiceEnabled(
            ctx,
            SelectToSpeakService::class.java
        )
    }

    /**
     * Devices without an accessibility settings screen get a toast instead of a crash.
     */
    fun openDialogAccessibility() {
        if (checkAccessibility()) return
        MaterialDialog.Builder(this)
            .title(R.string.text_need_to_enable_accessibility_service)
            .content(R.string.explain_accessibility_permission)
            .positiveText(R.string.text_go_to_setting)
            .negativeText(R.string.text_cancel)
            .onPositive { _, _ ->
                try {
                    AccessibilityServiceUtils.goToAccessibilitySetting(this)
                } catch (e: ActivityNotFoundException) {
                    GlobalAppContext.toast(R.string.go_to_accessibility_settings)
                }

            }
            .show()
    }

    fun openAccessibility() {
        if (checkAccessibility()) return
        try {
            AccessibilityServiceUtils.goToAccessibilitySetting(this)
        } catch (e: ActivityNotFoundException) {
            GlobalAppContext.toast(R.string.go_to_accessibility_settings)
        }
    }

    fun checkDrawOverlay(): Boolean {
        return FloatingPermission.canDrawOverlays(GlobalAppContext.get())
    }

    /**
     * Outside taps cannot cancel it, so the user must pick a button; the positive one dismisses
     * first and then launches this package's overlay settings.
     */
    fun openDialogDrawOverlays() {
        if (checkDrawOverlay()) return
        MaterialDialog.Builder(this)
            .title(getString(R.string.text_required_floating_window_permission))
            .content(getString(R.string.text_required_floating_window_permission))
            .positiveText(getString(R.string.text_to_open))
            .negativeText(getString(R.string.text_cancel))
            .onPositive { dialog, _ ->
                dialog.dismiss()
                DrawOverlaysPermission.launchCanDrawOverlaysSettings(drawOverlaysSettingsLauncher, packageName)
            }
            .onNegative { dialog, which -> }
            .canceledOnTouchOutside(false)
            .build()
            .show()
    }

    /**
     * Same launch as the dialog's positive action, without asking first.
     */
    fun openDrawOverlays() {
        if (checkDrawOverlay()) return
        DrawOverlaysPermission.launchCanDrawOverlaysSettings(drawOverlaysSettingsLauncher, packageName)
    }

    companion object {
        const val INIT_TIMEOUT: Long = 2500
        const val PERMISSION_REQUEST_CODE = 11186
    }
}
