/*
 * Holds the customer service screen's toolbar and two service rows, each wrapped in its own nested
 * binding around the included view.
 */
package com.gartelix.modulehome.abc

import android.view.LayoutInflater
import android.view.View
import com.gartelix.modulehome.R

/** View binding of res/layout/activity_customer_service_center.xml. */
class ActivityCustomerServiceCenterBinding private constructor(val root: View) {
    val customerServiceCenterToolbar = TitleBarBinding(root.findViewById(R.id.customerServiceCenterToolbar))
    /**
     * ServiceItemBinding is built from the included row's root, which is found by the include's
     * id.
     */
    val customerServiceQq = ServiceItemBinding(root.findViewById(R.id.customerServiceQq))
    val customerServiceQqGroup = ServiceItemBinding(root.findViewById(R.id.customerServiceQqGroup))

    companion object {
        fun inflate(inflater: LayoutInflater) =
            ActivityCustomerServiceCenterBinding(inflater.inflate(R.layout.activity_customer_service_center, null, false))
    }
}
