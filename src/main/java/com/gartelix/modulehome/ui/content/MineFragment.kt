/*
 * Shows the account screen: a login/register label, an avatar, a logout button and a vertical list
 * of function rows whose taps open web pages, the customer-service or log-off screens, or a toast.
 * Login state is held in the isLoggedIn flag. It is seeded from the "has_login" preference in
 * onViewCreated and kept in step by a SharedPreferences listener that lives from onCreate to
 * onDestroy. A confirmed LoginDialog sets the flag, shows the nickname and writes user info, the
 * token and the login flag to the app cache. The binding is created in onCreateView, so initViews
 * and setupFunctions rely on running after it.
 */
package com.gartelix.modulehome.ui.content

import android.content.Intent
import android.content.SharedPreferences
import android.content.SharedPreferences.OnSharedPreferenceChangeListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.modulehome.MyApp
import com.gartelix.modulehome.R
import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.modulehome.abc.FragmentMineBinding
import com.gartelix.modulehome.abc.FunctionAdapter
import com.gartelix.modulehome.abc.OnDialogClickListener
import com.gartelix.modulehome.abc.LoginData
import com.gartelix.modulehome.abc.Logger
import com.gartelix.modulehome.abc.ToastUtils
import com.gartelix.modulehome.datas.FunctionItem
import com.gartelix.modulehome.datas.UserInfoDataModel
import com.gartelix.modulehome.ui.account.AccountRecordActivity
import com.gartelix.toolbox.CustomerServiceCenterActivity
import com.gartelix.toolbox.common.LogOffActivity
import com.gartelix.toolbox.dialogs.LoginDialog
import com.gartelix.toolbox.h5.WebActivity
import com.google.gson.Gson

class MineFragment : Fragment() {

    companion object {
        fun newInstance() = MineFragment()
    }

    private val viewModel by viewModels<MineViewModel>()

    private lateinit var functionRecyclerView: RecyclerView
    private lateinit var functionAdapter: FunctionAdapter

    private lateinit var fragmentMineBinding: FragmentMineBinding
    private lateinit var sharedPreferences: SharedPreferences
    private var isLoggedIn = false

    /**
     * This fires for every write to the preferences, but only "has_login" is handled; the stored
     * value is read back and drives both the flag and the redraw.
     */
    private val preferenceChangeListener =
        OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "has_login") {
                val boolean = sharedPreferences.getBoolean("has_login", false)
                this.isLoggedIn = boolean
                changeShowLoginStatus(boolean)
            }
        }

    /**
     * When logged in, the label is not set here: the view model reloads cached data, and the
     * nickname arrives through the LiveData observer set up in onViewCreated.
     */
    private fun changeShowLoginStatus(isLogin: Boolean) {
        if (!isLogin){
            fragmentMineBinding.loginRegisterTextView.text = "登录/注册"
        }else{
            viewModel.getCacheData()
        }
        fragmentMineBinding.btnLogout.visibility = if (isLogin) View.VISIBLE else View.GONE
    }

    private fun setupFunctions() {
        val functionItems = mutableListOf(
            FunctionItem(R.drawable.ic_support, "联系客服",null),
            FunctionItem(R.drawable.ic_agreement, "用户协议",null),
            FunctionItem(R.drawable.ic_privacy, "隐私协议",null),
            FunctionItem(R.drawable.ic_icp, "APP备案码: 闽ICP备2022006399号-11A",""),
            FunctionItem(R.drawable.ic_info, "版本号: 1.0.0","检查更新"),
            FunctionItem(R.drawable.ic_logout, "注销账号",null)
        )

        // 创建功能列表适配器
        functionAdapter = FunctionAdapter(requireContext(), functionItems)
        // The position indexes the same functionItems list the adapter was built from, so rows and
        // items stay aligned only while that list is unchanged.
        functionAdapter.setOnItemClickListener { position ->
            val functionItem = functionItems[position]
            handleFunctionItemClick(functionItem)
        }
        functionRecyclerView.adapter = functionAdapter
    }

    /**
     * Dispatch matches on display text, so the text in an item and the text in its branch must
     * agree exactly, or the tap does nothing.
     */
    private fun handleFunctionItemClick(functionItem: FunctionItem) {
        // Tapping log-off while logged out opens the login dialog instead of the log-off screen.
        if (!isLoggedIn && functionItem.name == "注销账号"){
            showLoginDialog()
            return
        }
        when (functionItem.name) {
            "APP备案码: 闽ICP备2024046417号-3A" -> {
            }
            "隐私协议" -> {
                startActivity(Intent(requireContext(), WebActivity::class.java).putExtra(
                    "WEB_URL",AppConfig.APP_PRIVACY_URL))
            }
            "用户协议" -> {
                startActivity(Intent(requireContext(), WebActivity::class.java).putExtra(
                    "WEB_URL",AppConfig.APP_AGREEMENT_URL))
            }
            "版本号: 1.0.0" -> {
                ToastUtils.toast("当前已是最新版本")
            }
            "注销账号" -> {
                // APP_TYPE 2 is the same value passed to LoginDialog.newInstance.
                requireActivity().startActivity(Intent(requireContext(), LogOffActivity::class.java).putExtra("APP_TYPE",2))
            }
            "联系客服" -> {
                startActivity(Intent(requireContext(), CustomerServiceCenterActivity::class.java))
            }
        }
    }

    private fun initViews() {
        functionRecyclerView = fragmentMineBinding.functionRecyclerView
        functionRecyclerView.layoutManager = LinearLayoutManager(requireContext())

        // 点击头像：已登录跳转账户记录，未登录弹出登录框
        fragmentMineBinding.avatarImageView.setOnClickListener {
            if (isLoggedIn){
                startActivity(Intent(requireContext(), AccountRecordActivity::class.java))
            }else{
                showLoginDialog()
            }
        }

        // The label only responds while logged out; once logged in it shows the nickname and
        // ignores taps.
        fragmentMineBinding.loginRegisterTextView.setOnClickListener {
            if (!isLoggedIn){
                showLoginDialog()
            }
        }

        // 退出登录
        fragmentMineBinding.btnLogout.setOnClickListener {
            // The flag and the UI are updated directly, so the screen changes without depending on
            // the preference listener.
            MyApp.getInstance().cleanUserInfo()
            isLoggedIn = false
            changeShowLoginStatus(false)
        }
    }

    private fun showLoginDialog() {
        // Using childFragmentManager ties the dialog to this fragment's lifetime rather than the
        // activity's.
        val fragmentManager = childFragmentManager
        openLoginDialog(fragmentManager)
    }

    private fun openLoginDialog(fragmentManager: FragmentManager) {
        val loginDialog = LoginDialog.newInstance(2)
        loginDialog.setClickListener(object : OnDialogClickListener{
            override fun onCancelClick() {

            }
            // A null result is ignored, leaving the login state unchanged.
            override fun onConfirmClick(data: Any?) {
                // 处理登录结果并缓存用户信息
                if (data != null) {
                    // Throws ClassCastException if the dialog hands back anything other than a
                    // LoginData.
                    data as LoginData
                    isLoggedIn = true
                    // data.info is converted to UserInfoDataModel by serialising it to JSON and
                    // parsing that JSON back, whatever its declared type.
                    val fromJson = Gson().toJson(data.info)
                    val userInfoDataModel =
                        Gson().fromJson<UserInfoDataModel>(fromJson, UserInfoDataModel::class.java)
                    Logger.d("个人信息",userInfoDataModel.nickname+" : "+userInfoDataModel.username)
                    // The label update is posted to the UI thread because the callback's thread is
                    // not fixed here.
                    requireActivity().runOnUiThread {
                        fragmentMineBinding.loginRegisterTextView.text = userInfoDataModel.nickname
                    }

                    MyApp.getInstance().putCacheData("user_info",Gson().toJson(data.info))
                    // The stored flag is true only for a non-null, non-empty token; for example, a
                    // token of "" stores false.
                    MyApp.getInstance().putCacheData("has_login",(userInfoDataModel.token?.isNotEmpty()==true))
                    MyApp.getInstance().putCacheData("TOKEN",userInfoDataModel.token)
                    // A missing username is stored as an empty string.
                    MyApp.getInstance().putCacheData("cache_phone",data.info.username?:"")
                }
            }
        })
        loginDialog.show(fragmentManager, "LoginDialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws NullPointerException if the helper is null. The listener is paired with
        // onDestroy, so it follows the fragment's lifetime, not its view's.
        sharedPreferences = MyApp.getInstance().sharedPreferencesHelper?.getPreferences(requireContext())!!
        // 注册 SharedPreferences 监听器
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    override fun onDestroy() {
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        fragmentMineBinding = FragmentMineBinding.inflate(inflater, container, false)
        return fragmentMineBinding.root
    }

    override fun onResume() {
        super.onResume()
        // This check runs on every return to the screen. Personal data is fetched only when logged
        // in and "Real_name" is an empty string; a missing key defaults to "" and also triggers
        // the fetch.
        if (sharedPreferences.getBoolean("has_login", false)){
            val cacheRealName = sharedPreferences.getString("Real_name", "")
            if (cacheRealName?.isEmpty() == true) {
                viewModel.fetchGetPersonalData()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setupFunctions()
        // The comparison with true turns a null helper into logged out.
        isLoggedIn = MyApp.getInstance().sharedPreferencesHelper?.getBoolean(requireContext(), "has_login", false)==true
        changeShowLoginStatus(isLoggedIn)

        // UI刷新
        viewModel.loginUserInfoLiveData.observe(viewLifecycleOwner) {
            if (it!=null){
                // 更新UI
                fragmentMineBinding.loginRegisterTextView.text = it.nickname
            }
        }

        // 加载缓存数据
        viewModel.getCacheData()
        // This is the same condition as in onResume, checked through the app cache instead of the
        // preferences object.
        if (MyApp.getInstance().getCacheData("Real_name").isEmpty()){
            if (MyApp.getInstance().getCacheBoolData("has_login")){
                viewModel.fetchGetPersonalData()
            }
        }

    }


}
