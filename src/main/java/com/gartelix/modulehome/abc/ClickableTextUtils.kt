package com.gartelix.modulehome.abc

import android.app.Activity
import android.content.Intent
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.gartelix.toolbox.h5.WebActivity

object ClickableTextUtils {
    /**
     * Shows [text] in [textView] and turns the first occurrence of each label (key of [links]) into
     * a link that opens WebActivity on its URL (the value); a label not in the text stays plain.
     */
    fun setupClickableTextView(activity: Activity, textView: TextView, text: String, links: Map<String, String>) {
        val spannable = SpannableString(text)
        for ((label, url) in links) {
            val start = text.indexOf(label)
            if (start < 0) continue
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    activity.startActivity(Intent(activity, WebActivity::class.java).putExtra("WEB_URL", url))
                }
            }, start, start + label.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        textView.text = spannable
        // ClickableSpan only receives clicks when the TextView has LinkMovementMethod.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
