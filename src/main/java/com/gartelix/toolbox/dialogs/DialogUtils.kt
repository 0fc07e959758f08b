/*
 * Turns the two bracketed agreement titles inside a TextView's text into blue, non-underlined
 * links that each open WebActivity with a URL from AppConfig. setupAgreementLinks copies the text
 * into a SpannableString, setClickableSpan attaches one ClickableAgreementSpan per title, and the
 * result is written back with a link movement method so taps reach the spans.
 */
package com.gartelix.toolbox.dialogs

import android.content.Intent
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.toolbox.h5.WebActivity

object DialogUtils {
    /**
     * Draws its range in blue without an underline and runs the given action on tap.
     */
    private class ClickableAgreementSpan(
        private val action: () -> Unit
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            action() // 调用传入的匿名函数
        }

        override fun updateDrawState(ds: TextPaint) {
            ds.color = Color.BLUE
            ds.isUnderlineText = false
        }
    }

    /**
     * Spans only the first occurrence of targetString, and the text must contain it: indexOf gives
     * -1 otherwise, which is not a valid span start.
     */
    private fun setClickableSpan(
        string: SpannableString,
        targetString: String,
        action: () -> Unit,
    ) {
        string.setSpan(
            ClickableAgreementSpan(action = action),
            string.indexOf(targetString),
            string.indexOf(targetString) + targetString.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }

    fun setupAgreementLinks(
        textView: TextView,
    ) {
        val text = textView.text.toString()
        val spannableString = SpannableString(text)
        val userAgreement = "《用户协议》"
        val privacyPolicy = "《隐私政策》"

        setClickableSpan(spannableString, userAgreement) {
            textView.context.startActivity(
                Intent(textView.context, WebActivity::class.java).putExtra("WEB_URL", AppConfig.APP_AGREEMENT_URL)
            )
        }

        setClickableSpan(spannableString, privacyPolicy) {
            textView.context.startActivity(
                Intent(textView.context, WebActivity::class.java).putExtra("WEB_URL", AppConfig.APP_PRIVACY_URL)
            )
        }
        textView.text = spannableString
        textView.movementMethod = LinkMovementMethod.getInstance()
        textView.highlightColor = Color.TRANSPARENT
    }
}
