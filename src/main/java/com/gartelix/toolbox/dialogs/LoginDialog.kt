/*
 * Bottom-sheet login dialog that checks an account and password, sends them to one of two login
 * endpoints chosen by the loginType argument, and reports the result through a listener held in
 * the companion object. validateInput must pass before fetchLogin enqueues the request, and a
 * loading dialog covers the call. A SharedPreferences listener, registered in onCreate and removed
 * in onDestroy, closes the dialog when the has_login flag turns true, so a login finished
 * elsewhere also dismisses it. The agreement text gets clickable links, and the register and
 * forgot-password dialogs open as children of this one.
 */
package com.gartelix.toolbox.dialogs

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.lifecycleScope
import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.modulehome.abc.BaseCallback
import com.gartelix.modulehome.abc.ApiResponse
import com.gartelix.modulehome.abc.OnDialogClickListener
import com.gartelix.modulehome.abc.DialogLoginBinding
import com.gartelix.modulehome.abc.LoadingDialog
import com.gartelix.modulehome.abc.LoginData
import com.gartelix.modulehome.abc.PrefsHelper
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.UserInfo
import com.gartelix.toolbox.api.CommonApiService
import com.gartelix.toolbox.h5.WebActivity
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import kotlinx.coroutines.launch
import retrofit2.Call
import retrofit2.Response
import java.nio.charset.Charset

class LoginDialog : BottomSheetDialogFragment() {
    /**
     * Set in onCreate from the preferences named by AppConfig.PREFS_NAME; onDestroy relies on it
     * having been set there.
     */
    private lateinit var sharedPreferences: SharedPreferences
    /**
     * Assigned in onCreateView, so reading it before the view exists throws an uninitialized
     * property error.
     */
    private lateinit var binding: DialogLoginBinding

    private val UTF8 = Charset.forName("UTF-8")

    /**
     *  监听登陆状态，做出对应逻辑行为
     */
    private val preferenceChangeListener: SharedPreferences.OnSharedPreferenceChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences, key ->
            if (key == "has_login") {
                // Only a change to true dismisses; writing false, or removing the key so it reads
                // back as the default false, leaves the dialog open. The listener is kept in a
                // field because SharedPreferences holds registered listeners weakly, so a lambda
                // passed in directly could be collected.
                if (sharedPreferences.getBoolean("has_login", false)) {
                    this@LoginDialog.dismiss()
                }
            }
        }

    /**
     * These fields live in the companion, so every LoginDialog shares them and they outlast a
     * dismissal. The latest setClickListener call wins.
     */
    companion object {
        var mContext: Context? = null

        /**
         * An argument of 0 selects postLogin (phone + code). Any other value, including null,
         * selects postLogin2 (email + password). Each dialog keeps it in its arguments.
         */
        fun newInstance(integer: Int? = 0): LoginDialog {
            return LoginDialog().apply { arguments = bundleOf("loginType" to integer) }
        }

        var clickListener: OnDialogClickListener? = null
    }

    /**
     * Reads the value stored by newInstance. It is null when the dialog has no arguments or was
     * created with null, and the cast fails if a non-Int value sits under that key.
     */
    private val loginType get() = arguments?.get("loginType") as Int?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefsHelper =
            PrefsHelper.Builder(requireContext())
                .setPrefsName(AppConfig.PREFS_NAME)
                .build()

        // The registration below must follow this assignment and is paired with the unregister in
        // onDestroy.
        sharedPreferences = prefsHelper.getPreferences(requireContext())

        // 注册监听器
        sharedPreferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
    }

    override fun onDestroy() {
        // Undoes the registration from onCreate; without it the preferences would keep calling
        // dismiss on this fragment after it is gone.
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        super.onDestroy()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogLoginBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both helpers read binding, so they can only run after onCreateView has assigned it.
        setupAgreementText()
        setupClickListeners()
    }

    private fun fetchLogin() {
        ServiceLocator.instance.apply {
            val commonApiService = getService(CommonApiService::class.java) as CommonApiService
            // The coroutine is tied to the view lifecycle and is cancelled with the view. If the
            // host activity is already finishing, the dialog just closes and neither shows a
            // loader nor sends a request.
            viewLifecycleOwner.lifecycleScope.launch {
                if (requireActivity().isFinishing || requireActivity().isDestroyed) {
                    dismiss()
                } else {
                    LoadingDialog.show(requireContext())
                    // Every outcome hides the loader. Only success notifies the listener and
                    // closes the dialog; a failed response or a transport error leaves it open so
                    // the user can retry.
                    val callback = object : BaseCallback<ApiResponse<LoginData>>() {
                        override fun onSuccess(
                            call: Call<ApiResponse<LoginData>>?,
                            response: Response<ApiResponse<LoginData>?>?,
                        ) {
                            LoadingDialog.dismiss()
                            // The listener receives null when the body or its data is missing, so
                            // implementations must accept a null LoginData.
                            clickListener?.onConfirmClick(response?.body()?.data)
                            dismiss()
                        }

                        override fun onFailed(
                            call: Call<ApiResponse<LoginData>>?,
                            response: Response<ApiResponse<LoginData>?>?,
                        ) {
                            // Keeps whatever the base class does for a failed response, then hides
                            // the loader.
                            super.onFailed(call, response)
                            LoadingDialog.dismiss()
                        }

                        override fun onFailure(
                            call: Call<ApiResponse<LoginData>>,
                            t: Throwable,
                        ) {
                            LoadingDialog.dismiss()
                        }

                    }
                    // Both branches trim the fields before sending, as validation does.
                    if (loginType == 0) {
                        // Example: with loginType 0, the account field is sent as the phone and
                        // the second field as the code; with loginType 1 or null, the same two
                        // fields go out as email and password. Whichever call the branch builds is
                        // enqueued with the same callback.
                        commonApiService.postLogin(
                            phone = binding.etAccount.text.toString().trim(),
                            code = binding.etPassword.text.toString().trim()
                        )
                    } else {
                        commonApiService.postLogin2(
                            email = binding.etAccount.text.toString().trim(),
                            password = binding.etPassword.text.toString().trim()
                        )
                    }.enqueue(callback)

                }
            }
        }
    }

    /**
     * Builds the same kind of links as DialogUtils.setupAgreementLinks, but starts WebActivity
     * through this fragment. The layout text must contain both titles, because a missing one gives
     * indexOf -1, which is not a valid span start.
     */
    private fun setupAgreementText() {
        val text = binding.tvAgreement.text.toString()
        val spannableString = SpannableString(text)

        // 设置用户协议点击事件
        val userAgreement = "《用户协议》"
        val userAgreementStart = text.indexOf(userAgreement)
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 跳转到用户协议页面
                    startActivity(
                        Intent(
                            requireActivity(),
                            WebActivity::class.java
                        ).putExtra(
                            "WEB_URL",
                            AppConfig.APP_AGREEMENT_URL
                        )
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.BLUE
                    ds.isUnderlineText = false
                }
            },
            userAgreementStart,
            userAgreementStart + userAgreement.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // 设置隐私政策点击事件
        val privacyPolicy = "《隐私政策》"
        val privacyPolicyStart = text.indexOf(privacyPolicy)
        spannableString.setSpan(
            object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // 跳转到隐私政策页面
                    startActivity(
                        Intent(
                            activity,
                            WebActivity::class.java
                        ).putExtra(
                            "WEB_URL",
                            AppConfig.APP_PRIVACY_URL
                        )
                    )
                }

                override fun updateDrawState(ds: TextPaint) {
                    ds.color = Color.BLUE
                    ds.isUnderlineText = false
                }
            },
            privacyPolicyStart,
            privacyPolicyStart + privacyPolicy.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The spans react to taps only once LinkMovementMethod is set, and the transparent
        // highlight keeps the tapped range from being tinted.
        binding.tvAgreement.text = spannableString
        binding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        binding.tvAgreement.highlightColor = Color.TRANSPARENT
    }

    private fun setupClickListeners() {
        // 取消按钮
        binding.btnCancel.setOnClickListener {
            // The listener is told before the dialog closes. It is the shared companion listener,
            // so it is whichever one setClickListener stored last.
            clickListener?.onCancelClick()
            dismiss()
        }

        // 确认按钮/登录
        binding.btnLogin.setOnClickListener {
            // The request is sent only when every check passes, and fetchLogin reads both fields
            // again.
            if (validateInput()) {
                fetchLogin()
            }
        }

        // 注册
        binding.tvRegister.setOnClickListener {
            // Shown through childFragmentManager so it nests inside this dialog, and it receives
            // the same loginType value, including null.
            RegisterBottomDialog.newInstance(loginType).show(
                childFragmentManager,
                "RegisterDialog"
            )
        }

        // 忘记密码
        binding.tvForgot.setOnClickListener {
            ForgotPasswordDialog.newInstance().show(
                childFragmentManager,
                "ForgotPasswordDialog"
            )
        }
    }

    private fun testUserInfo(): UserInfo {
        val testAccount = binding.etAccount.text.toString().trim()
        // 创建测试用户信息
        return UserInfo(
            email = "210010",
            password = "C12862222",
            deviceId = testAccount,
            token = "",
            betaToken = "",
        )
    }

    /**
     * Checks run in order, and only the first failure is reported. The 11-character minimum
     * applies to a phone (loginType 0) only, and there is no upper limit.
     */
    private fun validateInput(): Boolean {
        // Example: with loginType 0, an account of "1380000000" (10 characters) stops at the phone
        // check and the password is never examined; with loginType 1, the same account goes on to
        // the password check.
        val account = binding.etAccount.text.toString().trim()
        val password = binding.etPassword.text.toString().trim()
        val agreed = binding.cbAgree.isChecked

        return when {
            account.isEmpty() -> {
                binding.etAccount.error = "请输入账号"
                false
            }

            loginType == 0 && account.length < 11 -> {
                binding.etAccount.error = "手机号格式不正确"
                false
            }

            password.isEmpty() -> {
                binding.etPassword.error = "请输入密码"
                false
            }

            // The agreement check comes last, so this toast appears only when both fields are
            // acceptable.
            !agreed -> {
                Toast.makeText(context, "请先阅读并同意协议", Toast.LENGTH_SHORT).show()
                false
            }

            else -> true
        }
    }

    fun setClickListener(onDialogClickListener: OnDialogClickListener) {
        // Writes the companion field, so it replaces the listener for every LoginDialog, including
        // ones already showing.
        clickListener = onDialogClickListener
    }

}
