/*
 * Holds the single button of the second fragment's layout.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.gartelix.modulehome.R

/** View binding of res/layout/fragment_second.xml. */
class FragmentSecondBinding private constructor(val root: View) {
    val buttonSecond: Button = root.findViewById(R.id.buttonSecond)

    companion object {
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): FragmentSecondBinding {
            // parent only supplies layout params here; root is attached below when asked.
            val root = inflater.inflate(R.layout.fragment_second, parent, false)
            if (attachToParent) parent?.addView(root)
            // A missing buttonSecond id throws here, because the property is non-null.
            return FragmentSecondBinding(root)
        }
    }
}
