/*
 * Relabels the register layout for a password reset and hides its agreement checkbox and text.
 * Getting a code validates the phone and asks UserApiViewModel to send one with type 0; a true
 * send result moves focus to the code field. Submitting runs validateInput, then resetPassword
 * posts the trimmed code and password with the stored TOKEN while LoadingDialog shows. Retcode 200
 * shows a toast and closes the sheet, and anything else toasts the server's msg.
 */
package com.gartelix.toolbox.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.modulehome.abc.BaseCallback
import com.gartelix.modulehome.abc.ApiResponse
import com.gartelix.modulehome.abc.LoadingDialog
import com.gartelix.modulehome.abc.PrefsHelper
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.ToastUtils
import com.gartelix.modulehome.abc.DialogRegisterBinding
import com.gartelix.toolbox.api.CommonApiService
import com.gartelix.toolbox.api.UserApiViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import retrofit2.Call
import retrofit2.Response

/**
 * Bottom sheet that resets a forgotten password with an SMS code. It shows the register sheet's
 * layout (DialogRegisterBinding) under its own title, without the agreement row, and makes the same phone, code and
 * password checks.
 */
class ForgotPasswordDialog : BottomSheetDialogFragment() {
    /**
     * Set in onCreateView. Every click handler and validator reads it, so none of them may run
     * before the view exists.
     */
    private lateinit var binding: DialogRegisterBinding
    private lateinit var userApiViewModel: UserApiViewModel

    companion object {
        fun newInstance() = ForgotPasswordDialog()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogRegisterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvTitleBack.text = "〈 忘记密码"
        binding.btnRegister.text = "重置密码"
        binding.cbAgree.visibility = View.GONE
        binding.tvAgreement.visibility = View.GONE

        // Scoped to this sheet, not to its activity.
        userApiViewModel = ViewModelProvider(this).get(UserApiViewModel::class.java)
        // Observed on the view lifecycle, so a result that arrives after the view is destroyed is
        // not delivered to it.
        userApiViewModel.sendCodeResult.observe(viewLifecycleOwner) { sent ->
            if (sent) binding.etCode.requestFocus()
        }
        binding.btnGetCode.setOnClickListener {
            val phone = binding.etPhone.text.toString()
            if (validatePhone(phone)) {
                userApiViewModel.submitSendCode(requireContext(), phone, 0)
            }
        }
        binding.btnRegister.setOnClickListener {
            if (validateInput()) resetPassword()
        }
        binding.tvTitleBack.setOnClickListener { dismiss() }
    }

    /** Sends the code and the new password with the stored token ("" when logged out). */
    private fun resetPassword() {
        // A fresh helper on AppConfig.PREFS_NAME reaches the same file as every other helper with
        // that name.
        val token = PrefsHelper.Builder(requireContext()).setPrefsName(AppConfig.PREFS_NAME).build()
            .getString(requireContext(), "TOKEN")
        val service = ServiceLocator.instance.getService(CommonApiService::class.java) as CommonApiService
        // Shown before the request and dismissed in both callbacks, so every outcome hides it.
        LoadingDialog.show(requireContext())
        service.updatePhonePassword(
            token = token,
            sms_code = binding.etCode.text.toString().trim(),
            new_password = binding.etPassword.text.toString().trim()
        ).enqueue(object : BaseCallback<ApiResponse<Any>>() {
            override fun onSuccess(call: Call<ApiResponse<Any>>?, response: Response<ApiResponse<Any>>?) {
                LoadingDialog.dismiss()
                // A missing body also lands here; its msg is then null, and ToastUtils shows
                // nothing for null.
                if (response?.body()?.retcode == 200) {
                    ToastUtils.toast("密码已重置，请用新密码登录")
                    dismiss()
                } else {
                    ToastUtils.toast(response?.body()?.msg)
                }
            }

            override fun onFailed(call: Call<ApiResponse<Any>>?, response: Response<ApiResponse<Any>>?) {
                // The base class's failure handling runs first, then the loading dialog is hidden.
                super.onFailed(call, response)
                LoadingDialog.dismiss()
            }
        })
    }

    /** The register sheet's checks, in its order: phone, a 6-character code, a password of 6 or more. */
    private fun validateInput(): Boolean = when {
        // when stops at the first failing check, so only one field shows an error at a time. For
        // example, a 5-character code with a 3-character password flags only etCode.
        !validatePhone(binding.etPhone.text.toString()) -> false
        // Only the length is checked, not the characters, so 12ab56 passes.
        binding.etCode.text.toString().length != 6 -> {
            binding.etCode.error = "验证码错误"
            false
        }
        binding.etPassword.text.toString().length < 6 -> {
            binding.etPassword.error = "密码至少6位"
            false
        }
        else -> true
    }

    private fun validatePhone(phone: String): Boolean {
        // Requires eleven digits, a leading 1 and a second digit from 3 to 9: 13812345678 passes
        // and 12812345678 fails.
        if (!phone.matches("^1[3-9]\\d{9}$".toRegex())) {
            binding.etPhone.error = "手机号格式错误"
            return false
        }
        return true
    }
}
