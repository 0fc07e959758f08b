/*
 * Hosts one WebView screen that loads the URL from the launching intent and gives its pages native
 * functions through a script object named "BOX". The IS_ONLY_WEB extra picks between two modes.
 * Standalone mode hides the top bar, reads a channel code from the "c" query parameter and exits
 * the process on a double back press. Embedded mode keeps a title bar and simply finishes.
 * onCreate must run first: it binds the views, configures the WebView and installs the clients.
 * Bridge calls arrive off the UI thread, so calls that touch the window go through runOnUiThread
 * or lifecycleScope, and every download path ends in showDownload.
 */
package com.gartelix.toolbox.h5

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope

import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.modulehome.abc.StatusBarHelper
import com.gartelix.modulehome.abc.BrowserUtils
import com.gartelix.modulehome.abc.ActivityWebBinding
import com.gartelix.modulehome.abc.PrefsHelper
import com.gartelix.modulehome.abc.ToastUtils
import com.gartelix.modulehome.abc.AppUtils
import com.gartelix.modulehome.abc.AuthInfo
import com.gartelix.modulehome.abc.DownloadGameInfo
import com.gartelix.modulehome.abc.DeviceUtils
import com.gartelix.modulehome.abc.Logger
import com.gartelix.toolbox.BaseActivity
import com.gartelix.toolbox.R
import com.gartelix.toolbox.common.CommonEmptyView
import com.gartelix.toolbox.dialogs.DownloadApkDialog
import com.google.gson.Gson

import kotlinx.coroutines.launch

import kotlin.system.exitProcess

class WebActivity : BaseActivity() {
    private lateinit var activityWebBinding: ActivityWebBinding
    private var mExitToast: Toast? = null
    /**
     * Window in milliseconds within which a second back press in standalone mode exits the app; it
     * is compared against mFirstTime.
     */
    private val DOUBLE_CLICK_EXIT_INTERVAL = 2000L
    /**
     * Time of the last back press that showed the exit toast. Starting at 0 means the first press
     * always falls outside the window.
     */
    private var mFirstTime: Long = 0
    /**
     * Value of the WEB_URL extra. The refresh button reloads it, shouldOverrideUrlLoading uses its
     * host as the reference, and onPageFinished compares against it.
     */
    private var firstLoadingPageUrl: String?=null
    private var isOnlyWebPage=false
    private lateinit var emptyView: CommonEmptyView
    /**
     * Set only in standalone mode, and sent to pages inside the JSON from getAuthInfo.
     */
    private var channelCode: String? = null
    private val TAG = "H5页"

    private fun getQueryParamValue(url: String, param: String): String? {
        val uri = Uri.parse(url)
        return uri.getQueryParameter(param)
    }

    /**
     * In standalone mode this walks WebView history first and only then applies the double-press
     * exit. In embedded mode it finishes straight away without walking history.
     */
    override fun onBackPressed() {
        if (isOnlyWebPage) {
            if (activityWebBinding.webView.canGoBack()) {
                activityWebBinding.webView.goBack()
            } else {
                val currentTime = System.currentTimeMillis()
                // Example: a press at t=10000 stores mFirstTime. A second press at 11500 gives
                // 1500 < 2000 and exits. One at 12500 gives 2500, which restarts the window with a
                // fresh toast.
                if (currentTime - mFirstTime < DOUBLE_CLICK_EXIT_INTERVAL) {
                    super.onBackPressed()
                    finish()
                    // Ends the whole process after finishing, so any other activities and
                    // in-memory state go with it.
                    exitProcess(0)
                } else {
                    mFirstTime = currentTime
                    // Cancelling the previous toast keeps repeated presses from queueing stacked
                    // toasts.
                    mExitToast?.cancel()
                    mExitToast = Toast.makeText(this, "再滑动一次退出应用", Toast.LENGTH_SHORT)
                    mExitToast?.show()
                }
            }
        }else{
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityWebBinding = ActivityWebBinding.inflate(layoutInflater)
        setContentView(activityWebBinding.root)
        // Pads left, right and bottom by the system-bar insets but leaves the top at zero. The top
        // is covered by StatusBarHelper padding in embedded mode; in standalone mode a page can
        // ask getStatusBarHeight instead.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, 0, systemBars.right, systemBars.bottom)
            insets
        }
        // Unlike onBackPressed, the on-screen back arrow never exits the process; with no history
        // left it only finishes.
        activityWebBinding.rlTopBar.ivBack.setOnClickListener {
            if (activityWebBinding.webView.canGoBack()) {
                activityWebBinding.webView.goBack()
            }else{
                finish()
            }
        }
        emptyView=activityWebBinding.commonEmptyView
        emptyView.setEmpty(R.drawable.ic_network_error, "网络异常，请刷新重试")
        // Reloads the first URL, not the page that failed, and does nothing if WEB_URL was absent.
        // The listener reads the field at click time, so it sees the value assigned just below.
        emptyView.findViewById<TextView>(R.id.tv_refresh).setOnClickListener {
            emptyView.changeShowStatus(0)
            firstLoadingPageUrl?.let { it1 -> activityWebBinding.webView.loadUrl(it1) }
        }
        firstLoadingPageUrl =intent.getStringExtra("WEB_URL")
        isOnlyWebPage=intent.getBooleanExtra("IS_ONLY_WEB",false)
        if (isOnlyWebPage){
            activityWebBinding.rlTopBar.root.visibility= View.GONE
            channelCode=firstLoadingPageUrl?.let { getQueryParamValue(it, "c") }
            // REQUEST_CODE is declared further down, but as a property it is initialised at
            // construction, before onCreate runs.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                // 用户没有允许该权限,申请该权限
                requestPermissions(arrayOf(Manifest.permission.READ_PHONE_STATE), REQUEST_CODE)
            }
        }else{
            StatusBarHelper.setStatusBarPadding(activityWebBinding.rlTopBar.rlTopBar.rootView)
        }
        // Loading starts before the settings and clients below are assigned, all within this same
        // main-thread call.
        firstLoadingPageUrl?.let { activityWebBinding.webView.loadUrl(it) }
        // Replaces the whole user-agent string rather than appending to the default one.
        activityWebBinding.webView.settings.userAgentString ="yyazwebview"
        activityWebBinding.webView.settings.javaScriptEnabled = true
        activityWebBinding.webView.settings.javaScriptCanOpenWindowsAutomatically = true
        activityWebBinding.webView.settings.setSupportZoom(true)
        activityWebBinding.webView.settings.builtInZoomControls = false
        activityWebBinding.webView.settings.domStorageEnabled = true
        // Pages may load file URLs, while the two flags below stop file-origin scripts from
        // reading other files or other origins.
        activityWebBinding.webView.settings.allowFileAccess = true
        activityWebBinding.webView.settings.allowFileAccessFromFileURLs = false
        activityWebBinding.webView.settings.allowUniversalAccessFromFileURLs = false
        // Exposes every @JavascriptInterface method of JsBridge to page script as window.BOX.
        // Those methods run on a WebView background thread.
        activityWebBinding.webView.addJavascriptInterface(JsBridge(this), "BOX")
        activityWebBinding.webView.webChromeClient=object :WebChromeClient(){
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // The title is mirrored only in embedded mode, because standalone mode hides the
                // top bar.
                if (!isOnlyWebPage){
                    activityWebBinding.rlTopBar.tvTitle.text=title
                }
            }
        }
        // Download responses from the page go to the same chooser as the bridge download calls,
        // with the default game name.
        activityWebBinding.webView.setDownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            // 处理文件下载
            Logger.d(TAG,"下载"+url+" \n UA = "+userAgent)
            this.showDownload(url)
        }
        activityWebBinding.webView.webViewClient=object :WebViewClient(){
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                // The BOX bridge is only for the first page's site: other hosts open in the browser.
                val first = Uri.parse(firstLoadingPageUrl ?: return false)
                val url = request?.url ?: return false
                if (url.host == first.host) return false
                BrowserUtils.openInBrowser(this@WebActivity, url.toString(), true)
                return true
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                Logger.d(TAG,"onPageStarted $url")
                // Shown at every page start and hidden at every finish, so it covers the page
                // while each load is in progress.
                emptyView.visibility=View.VISIBLE
                // Reset at every page start, so the duration logged on finish is measured from the
                // latest start, not the first.
                firstLoadStartTime=System.currentTimeMillis()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                url?.let { Logger.d(TAG,"onPageFinished $it \n 加载时长"+(System.currentTimeMillis()-firstLoadStartTime)) }
                if (isOnlyWebPage){
                    activityWebBinding.rlTopBar.ivBack.visibility=if (url!=null&&url!=firstLoadingPageUrl) View.VISIBLE else View.GONE
                }
                emptyView.visibility=View.GONE
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
    /**
     * Although declared after onCreate, these properties are initialised during construction,
     * before any lifecycle callback.
     */
    private val REQUEST_CODE = 10000
    private var firstLoadStartTime=0L

    /**
     * Reached through JsBridge.setStatusBarVisibility. runOnUiThread moves the work off the bridge
     * thread, because window changes must happen on the UI thread.
     */
    @JavascriptInterface
    fun setStatusBarVisibility(show: Boolean) {
        runOnUiThread {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                window.insetsController?.let { controller ->
                    if (show) {
                        controller.show(WindowInsets.Type.statusBars())
                    } else {
                        controller.hide(WindowInsets.Type.statusBars())
                    }
                    // The mask restricts the change to the light-status-bar bit. In night mode
                    // that bit is cleared, giving light icons; otherwise it is set, giving dark
                    // icons.
                    val isDarkMode = AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES
                    controller.setSystemBarsAppearance(
                        if (isDarkMode) 0 else WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                }
            } else {
                // Below API 30 the legacy visibility flags are edited. Showing clears FULLSCREEN
                // and adds the layout flags so content stays laid out under the bar. Hiding only
                // adds FULLSCREEN and keeps the other flags.
                val decorView = window.decorView
                var flags = decorView.systemUiVisibility
                if (show) {
                    flags = (flags and View.SYSTEM_UI_FLAG_FULLSCREEN.inv()
                            or (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY))
                } else {
                    flags = flags or View.SYSTEM_UI_FLAG_FULLSCREEN
                }
                decorView.systemUiVisibility = flags
            }
            // Keep the window fullscreen flag in sync with the status bar visibility
            if (show) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            }
        }
    }

    /**
     * lifecycleScope runs on the main dispatcher, so bridge-thread callers still get the dialog on
     * the UI thread, and a launch after destroy does nothing.
     */
    fun showDownload(url: String,gameName:String?=null) {
        lifecycleScope.launch {
            AlertDialog.Builder(this@WebActivity)
                .setTitle("下载提示")
                .setMessage("选择下载方式")
                .setPositiveButton("App内下载") { _, _ ->
                    DownloadApkDialog.newInstance(url, gameName?:"游戏名")
                        .show(supportFragmentManager, "DownloadApkDialog")
                }
                .setNegativeButton("浏览器下载") { _, _ ->
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                }
                .show()
        }
    }

    /**
     * It is an inner class so its methods can read channelCode, packageManager and packageName
     * directly. The activity argument is the same WebActivity instance.
     */
    inner class JsBridge(private val activity: WebActivity) {

        @JavascriptInterface
        fun openInBrowser(location: String?) {
            // Passes a null message, so the location is treated as a URL and no dialog can appear.
            openInBrowser(location, null)
        }

        @JavascriptInterface
        fun openInBrowser(location: String?, message: String?): Boolean {
            // An empty message marks the location as a URL. With location "x", message "m" and a
            // failed open, the dialog below shows "m". The caller gets back whether opening
            // succeeded.
            val isUrl = TextUtils.isEmpty(message)
            val opened = BrowserUtils.openInBrowser(activity, location, isUrl)
            if (!TextUtils.isEmpty(location)
                && !opened && !TextUtils.isEmpty(message)
                && !BrowserUtils.isDestroyed(activity)
            ) {
                AlertDialog.Builder(activity).setTitle(getString(R.string.tips)).setMessage(message)
                    .setPositiveButton(
                        "确定", null
                    ).show()
            }
            return opened
        }

        @JavascriptInterface
        fun openApp(pkgName: String) {
            // The install check and the launch both use this activity, since activity and
            // this@WebActivity are the same object.
            if (AppUtils.isAppInstalled(this@WebActivity,pkgName)) {
                AppUtils.launchIntentPackage(activity, pkgName)
            } else {
                ToastUtils.toast(activity, "app 未安装")
            }
        }

        @JavascriptInterface
        fun getFrom(): String {
            // Returns a fixed value regardless of any state.
            return "6"
        }

        @JavascriptInterface
        fun getAuthInfo(): String {
            // Collects app, device and channel fields into one AuthInfo for the page. Below API 28
            // versionCode is not assigned here, and deviceid is always sent as an empty string.
            val dW =
                AuthInfo(
                    channelCode,
                    AppConfig.isDebug()
                )
            dW.oaid = AppConfig.oaid
            dW.uuid = DeviceUtils.getUUID(
                activity,
                dW.oaid
            )
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                dW.versionCode = packageManager.getPackageInfo(packageName, 0).longVersionCode.toString()
            }
            dW.versionName = packageManager.getPackageInfo(packageName, 0).versionName
            dW.deviceid = ""
            dW.imei = DeviceUtils.getImsi(activity)
            dW.androidid = DeviceUtils.getAndroidId(activity)
            dW.sim_operator_name = DeviceUtils.getCarrierName(activity)
            dW.useEwm = AppConfig.isEmulator()
            dW.sdkInt = Build.VERSION.SDK_INT.toString()
            dW.androidVersion = Build.VERSION.RELEASE
            dW.beta = false
            dW.company = AppConfig.companyName
            dW.appname = packageManager.getApplicationLabel(applicationInfo).toString()
            // Gson omits null fields by default, so values that could not be obtained are simply
            // absent from the returned JSON.
            val json2 =  Gson().toJson(dW)
            println(json2)
            val json =  Gson().toJson(dW)
            return json
        }

        @JavascriptInterface
        fun memAuth() {

        }

        @JavascriptInterface
        fun wxOAuth2() {
            ToastUtils.toast(activity, "微信登录暂时不可用")
        }

        @JavascriptInterface
        fun share(infoStr:String,type:String) {

        }
        /**
         * 弹出下载方式选择
         *
         * @param downloadUrl
         */
        @JavascriptInterface
        fun handleDownload(downloadUrl: String) {
            activity.showDownload(downloadUrl)
        }

        /**
         * 协议key，返回包名
         */
        @JavascriptInterface
        fun getProtocolKey(): String {
            // Returns the same value as getPackageName below.
            return packageName
        }

        @JavascriptInterface
        fun getPackageName(): String {
            return packageName
        }

        @JavascriptInterface
        fun getStatusBarHeight(): String {
            Logger.d(TAG,"返回状态栏高度")
            return StatusBarHelper.getStatusBarHeight().toString()
        }

        @JavascriptInterface
        fun setStatusBarVisibility(visibility: Boolean) {
            Logger.d(TAG,"设置状态栏可见性$visibility")
            activity.setStatusBarVisibility(visibility)
        }

        @JavascriptInterface
        fun setScreenOrientation(orientationStr: String) {
            Logger.d(TAG,"设置屏幕方向$orientationStr")
            // On API 26 exactly, the request is ignored. Elsewhere "0" selects portrait and any
            // other string, empty included, selects landscape.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                return
            }
            requestedOrientation =
                if ("0" == orientationStr) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        @JavascriptInterface
        fun downloadGame(str: String) {
            Logger.d(TAG,str)
        }

        /**
         * 下载apk
         */
        @JavascriptInterface
        fun downloadApk(str: String) {
            Logger.d(TAG,"下载apk : $str")
            showDownload(str)
        }
        @JavascriptInterface
        fun startDownload(infoStr:String){
            Logger.d(TAG,"下载游戏 : $infoStr")
            // Gson returns null for empty input, which the let below skips; malformed JSON throws
            // out of this bridge call. A null main_title falls back to the default name in
            // showDownload.
            val gameInfo = Gson().fromJson(infoStr, DownloadGameInfo::class.java)
            gameInfo?.let {
                if (!it.down_a.isNullOrEmpty()){
                    showDownload(it.down_a!!,it.main_title)
                }
            }
        }

        /**
         * 检测安装
         */
        @JavascriptInterface
        fun checkInstall(pkg: String?): Boolean {
            Logger.d(TAG,"检测安装$pkg")
            // Null or empty names return false without a lookup. Otherwise getPackageInfo throws
            // NameNotFoundException for a missing package, and on Android 11 and later also for
            // one hidden by package-visibility rules.
            if (pkg.isNullOrEmpty()) {
                return false
            }
            try {
                packageManager.getPackageInfo(pkg, 0)
                return true
            } catch (e: PackageManager.NameNotFoundException) {
                return false
            }
        }

        /**
         * 用户登录，保存token
         */
        @JavascriptInterface
        fun onUserLogin(token: String) {
            Logger.d(TAG,"H5 登录")
            // An empty token is ignored. A non-empty one is stored under H5_TOKEN in prefs named
            // after the package, overwriting any earlier token.
            if (token.length > 0) {
                //用户登录成功，保存用户信息
                PrefsHelper.Builder(this@WebActivity)
                    .setPrefsName(packageName)
                    .build()
                    .putString(activity, "H5_TOKEN",token)

            }
        }

    }
}
