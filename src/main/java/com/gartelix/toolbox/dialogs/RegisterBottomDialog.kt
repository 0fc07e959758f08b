/*
 * A bottom-sheet registration form: the phone, code and password fields are checked locally, then
 * handed to UserApiViewModel, whose LiveData results drive the rest. A true sendCodeResult starts
 * a 60-second lock on the code button. Any registerLiveData emission closes the sheet; a non-null
 * one first stores the user info as JSON and a login flag in preferences. The view model is
 * obtained before the click listeners are set, since the listeners call it.
 */
package com.gartelix.toolbox.dialogs

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.modulehome.abc.DialogRegisterBinding
import com.gartelix.modulehome.abc.PrefsHelper
import com.gartelix.toolbox.api.UserApiViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson

class RegisterBottomDialog : BottomSheetDialogFragment() {

    private lateinit var binding: DialogRegisterBinding
    private var countDownTimer: CountDownTimer? = null
    private lateinit var userApiViewModel: UserApiViewModel

    companion object {
        /**
         * The type defaults to 0 and may also be passed as null; it reaches submitRegister
         * unchanged.
         */
        fun newInstance(type: Int? = 0): RegisterBottomDialog{
            val dialog = RegisterBottomDialog()
            // The type is kept in the fragment's arguments, so each dialog keeps its own, also
            // when the system recreates it.
            dialog.arguments = bundleOf("type" to type)
            return dialog
        }
    }

    /**
     * Yields null when the fragment has no arguments.
     */
    private val type get() = arguments?.get("type") as Int?

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogRegisterBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        // Cancelling here stops onTick and onFinish from touching the binding after the view is
        // gone.
        countDownTimer?.cancel()
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        userApiViewModel = ViewModelProvider(this).get(UserApiViewModel::class.java)

        setupAgreementText()
        setupClickListeners()

        // The sheet is dismissed even when the response is null; only the preference writes are
        // skipped.
        userApiViewModel.registerLiveData.observe(this) { registerResponse ->
            println(registerResponse)
            if(registerResponse != null) {
                val info = registerResponse.info
                val prefs = PrefsHelper.Builder(requireContext()).setPrefsName(AppConfig.PREFS_NAME).build()
                prefs.putString(requireContext(), "user_info", Gson().toJson(info))
                prefs.putBoolean(requireContext(), "has_login", true)
            }
            dismiss()
        }

        userApiViewModel.sendCodeResult.observe(this) { bool ->
            if(bool){
                startCountDown()
                binding.etCode.requestFocus()
            }
        }
    }

    private fun setupAgreementText() {
        DialogUtils.setupAgreementLinks(binding.tvAgreement)
    }

    private fun setupClickListeners() {
        binding.btnGetCode.setOnClickListener {
            val phone = binding.etPhone.text.toString()
            if (validatePhone(phone)) {
                userApiViewModel.submitSendCode(requireContext(), phone, 1)
            }
        }

        binding.btnRegister.setOnClickListener {
            if (validateInput()) {
                // Phone, password and code are trimmed before submission.
                userApiViewModel.submitRegister(requireActivity(),binding.etPhone.text.toString().trim(), binding.etPassword.text.toString().trim(), binding.etCode.text.toString().trim(), type)
            }
        }

        binding.tvTitleBack.setOnClickListener {
            dismiss()
        }
    }

    private fun startCountDown() {
        binding.btnGetCode.setEnabled(false)
        // Total 60000 ms with a tick every 1000 ms; the button stays disabled until onFinish
        // re-enables it and restores its label.
        countDownTimer = object : CountDownTimer(60000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division truncates, so a remaining 59999 ms shows as 59.
                binding.btnGetCode.setText("${millisUntilFinished / 1000}秒后重试")
            }

            override fun onFinish() {
                binding.btnGetCode.setEnabled(true)
                binding.btnGetCode.setText("获取验证码")
            }
        }.start()
    }

    private fun validateInput(): Boolean {
        val phone = binding.etPhone.text.toString()
        val code = binding.etCode.text.toString().trim()
        val password = binding.etPassword.text.toString().trim()
        val isAgreed = binding.cbAgree.isChecked

        // Checks run in order and stop at the first failure, so only one message appears per
        // press. The phone is checked untrimmed, while code and password are trimmed first.
        return when {
            !validatePhone(phone) -> false
            // The code must be exactly six characters long, so "12345" and "1234567" both fail.
            code.length != 6 -> {
                binding.etCode.error = "验证码错误"
                false
            }
            password.length < 6 -> {
                binding.etPassword.error = "密码至少6位"
                false
            }
            !isAgreed -> {
                Toast.makeText(context, "请先同意协议", Toast.LENGTH_SHORT).show()
                false
            }
            else -> true
        }
    }

    private fun validatePhone(phone: String): Boolean {
        // Needs exactly 11 digits, with 1 first and 3–9 second: "13812345678" passes,
        // "12812345678" fails.
        if (!phone.matches("^1[3-9]\\d{9}$".toRegex())) {
            binding.etPhone.setError("手机号格式错误")
            return false
        }
        return true
    }
}
