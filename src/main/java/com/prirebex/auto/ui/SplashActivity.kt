/*
 * Shows the splash screen, asks for storage access, reads an optional debug config from external
 * storage, checks for an app update, and then routes to the login or main screen. onCreate starts
 * all of these, and the Api.Update callback decides the path. A matching version, an empty reply
 * or an unreadable reply leads to login(). Any other version shows an upgrade dialog whose confirm
 * button runs download(). login() tries the stored credentials through Api.Login, then toMain or
 * toLogin posts a delayed navigation on the shared main-looper handler.
 */
package com.prirebex.auto.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.king.app.dialog.AppDialog.INSTANCE as AppDialog
import com.king.app.dialog.AppDialogConfig
import com.king.app.updater.AppUpdater
import com.king.app.updater.UpdateConfig
import com.king.app.updater.callback.UpdateCallback
import com.king.app.updater.http.OkHttpManager
import com.prirebex.auto.Pref
import com.prirebex.auto.R
import com.prirebex.auto.api.Api
import com.prirebex.auto.conf
import com.stardust.app.GlobalAppContext
import org.json.JSONObject
import java.io.File
import java.io.FileInputStream

class SplashActivity : BaseActivity() {
    private val LOG_TAG = "SplashActivity"
    /**
     * Bound to the main looper, so every posted task (the update dialog and both delayed
     * navigations) runs on the UI thread whatever thread posts it.
     */
    private val handler: Handler = Handler(Looper.getMainLooper())


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        val version = getVersionName()
        findViewById<TextView>(R.id.app_version).text = version
        checkPermissions()
        // Runs before the Api.Update call is issued.
        initTestConf()
        Api.Update { s: String? ->
            if (s == null || s.isEmpty()) {
                login()
            } else try {
                val obj = JSONObject(s)
                // Exact string comparison against this build's version name, so "1.2" against
                // "1.2.0" counts as different and shows the upgrade dialog.
                if (obj.getString("version") == version) {
                    login()
                } else {
                    var content = obj.getString("info")
                    // A blank or whitespace-only info text is replaced by the default upgrade
                    // prompt.
                    if (content.trim().isEmpty()) content = "发现新版本，请升级！"
                    // getString throws if "url" (or "version"/"info") is missing; the catch below
                    // then falls back to login.
                    val url = obj.getString("url")

                    // AppDialogConfig配置(Config of dialog)
                    val config = AppDialogConfig(this)
                    // Cancel is hidden, so the confirm button is the dialog's only action; login()
                    // is not called on this path.
                    config.setConfirm("升级")
                        .setHideCancel(true)
                        .setHideTitle(true)
                        .setContent(content)
                        .setOnClickConfirm {
                            download(
                                url,
                                content
                            )
                        }

                    // Posted to the main-thread handler so the dialog is shown on the UI thread.
                    handler.post { AppDialog.showDialog(this, config) }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                login()
            }

        }
    }

    private fun download(url: String, title: String) {
        val uc = UpdateConfig()
        uc.url = url
        var tvProgress: TextView? = null
        var progressBar: ProgressBar? = null
        // Shows the download progress in the progress dialog
        val updateProgress = { progress: Long, total: Long ->
            if (total > 0) {
                // Multiplies before dividing, in Long, so partial progress is not truncated to 0
                // before scaling.
                val percent = (progress * 100 / total).toInt()
                tvProgress?.text = "$percent%"
                progressBar?.progress = percent
            }
        }
        val appUpdater = AppUpdater(this, uc)
            .setHttpManager(OkHttpManager.getInstance()) // Use okhttp3 to download
            .setUpdateCallback(object : UpdateCallback {
                override fun onDownloading(isDownloading: Boolean) {
                    // True means a download is already running, so only a toast is shown.
                    // Otherwise the progress dialog is built here and its views are stored in the
                    // captured variables that updateProgress writes to.
                    if (isDownloading) {
                        GlobalAppContext.toast("已经在下载中,请勿重复下载")
                    } else {
                        val view = LayoutInflater.from(this@SplashActivity).inflate(
                            R.layout.dialog_progress,
                            null
                        )
                        tvProgress = view.findViewById(R.id.tvProgress)
                        progressBar = view.findViewById(R.id.progressBar)
                        view.findViewById<TextView>(R.id.tvDialogTitle).text = title
                        AppDialog.showDialog(this@SplashActivity,view,false)
                    }
                }

                override fun onStart(url: String) {
                    // Resets the display to 0% when a download begins.
                    updateProgress(0, 100)
                }

                @SuppressLint("SetTextI18n")
                override fun onProgress(progress: Long, total: Long, isChange: Boolean) {
                    // Only progress reports flagged as changed refresh the dialog.
                    if (isChange) {
                        updateProgress(progress, total)
                    }
                }

                // Closes the progress dialog and shows a toast; this callback starts no
                // navigation.
                override fun onFinish(file: File) {
                    AppDialog.dismissDialog()
                    GlobalAppContext.toast("下载完成")
                }

                override fun onError(e: Exception) {
                    AppDialog.dismissDialog()
                    GlobalAppContext.toast("下载失败")
                }
                override fun onCancel() {
                    AppDialog.dismissDialog()
                    GlobalAppContext.toast("取消下载")
                }
            })
        appUpdater.start()
    }

    /**
     * If either stored credential is empty, the network call is skipped and the user goes straight
     * to the login screen.
     */
    private fun login() {
        val username = Pref.loginUser
        val password = Pref.loginPasswd

        if (username.isNotEmpty() && password.isNotEmpty()) {
            // Any non-null error sends the user to the login screen; the success payload s is not
            // read here.
            Api.Login(username, password) { s: String?, err: String? ->
                if (err != null) {
                    toLogin()
                } else {
                    toMain()
                }
            }
        } else {
            toLogin()
        }
    }


    private fun toMain() {
        // Navigation waits INIT_TIMEOUT; finish() removes the splash from the back stack.
        handler.postDelayed({
            val intent = Intent(this@SplashActivity, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            this@SplashActivity.startActivity(intent)
            this@SplashActivity.finish()
        }, INIT_TIMEOUT)
    }

    private fun toLogin() {
        handler.postDelayed({
            Log.d(LOG_TAG, "token set = " + (Api.token != null))
            val intent = Intent(this@SplashActivity, LoginActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            this@SplashActivity.startActivity(intent)
            this@SplashActivity.finish()
        }, INIT_TIMEOUT)
    }

    private fun checkPermissions() {
        // On Android 11 and later, all-files access is granted in a settings screen; older
        // versions use the runtime storage permissions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (!Environment.isExternalStorageManager()) {
                val builder = MaterialDialog.Builder(this)
                    .content(R.string.explain_all_files_access)
                    .positiveText(R.string.text_go_to_setting)
                    .negativeText(R.string.text_cancel)
                    .onPositive { _: MaterialDialog?, _: DialogAction? ->
                        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                        // The "package:" URI opens the settings page for this app specifically.
                        intent.data = Uri.parse("package:" + this.applicationContext.packageName)
                        this.startActivity(intent)
                    }
                // Any failure to show the dialog is only printed, and startup continues.
                try {
                    builder.show()
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        } else {
            checkPermission(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Returns true only when every given permission is already granted; otherwise it requests the
     * missing ones and returns false. checkPermissions ignores the result.
     */
    protected fun checkPermission(vararg permissions: String): Boolean {
        val requestPermissions = getRequestPermissions(permissions)
        return if (requestPermissions.isNotEmpty()) {
            requestPermissions(requestPermissions, PERMISSION_REQUEST_CODE)
            false
        } else true
    }

    protected fun getRequestPermissions(permissions: Array<out String>): Array<String> {
        val result = ArrayList<String>()
        for (p in permissions) {
            // Only permissions reported as DENIED are collected for the request.
            if (checkSelfPermission(p) == PackageManager.PERMISSION_DENIED) result.add(p)
        }
        return result.toTypedArray()
    }

    private fun initTestConf() {
        // Without mounted external storage, the debug config is skipped and the conf defaults
        // stay.
        if(Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED){
            Log.d(LOG_TAG,"本地权限")
            return
        }
        try {
            // Reads phgodebug.conf from the root of external storage; a missing file throws and is
            // caught below.
            val fileInputStream = FileInputStream(Environment.getExternalStorageDirectory().path + "/phgodebug.conf")
            // available() is used as the file size, and the whole file is read in one call.
            val buffer = ByteArray(fileInputStream.available())
            fileInputStream.read(buffer)
            val obj = JSONObject(String(buffer, Charsets.UTF_8))
            // optString keeps the current value when a key is absent, so the file may override
            // only one of the two URLs.
            conf.baseUrl = obj.optString("base_url",conf.baseUrl)
            conf.uiBaseUrl = obj.optString("ui_base_url",conf.uiBaseUrl)
            fileInputStream.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


}
