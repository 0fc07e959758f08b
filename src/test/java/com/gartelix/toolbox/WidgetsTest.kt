/*
 * ListActivity extends BaseRecyclerActivity only to record each onNetworkStatusChanged value in
 * heard, which gives the tests a concrete list screen. WidgetsTest sends connectivity broadcasts
 * to NetworkChangeReceiver, steps CommonEmptyView through its show states, and checks the list
 * layout, the title bar and a navigation action from nav_graph.
 */
package com.gartelix.toolbox

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.navigation.fragment.NavHostFragment
import com.gartelix.core.receiver.NetworkChangeReceiver
import com.gartelix.toolbox.common.CommonEmptyView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class ListActivity : BaseRecyclerActivity() {
    /**
     * Values are kept in call order, so the test can check the order of connected and disconnected
     * reports.
     */
    val heard = mutableListOf<Boolean>()
    override fun onNetworkStatusChanged(isConnected: Boolean) { heard += isConnected }
}

@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private fun list() = Robolectric.buildActivity(ListActivity::class.java).setup().get()

    /** Disconnected tells false and alerts; connected tells true, no alert. */
    @Test
    fun networkAlert() {
        val a = list()
        val cm = a.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val r = NetworkChangeReceiver(a)
        val i = Intent(ConnectivityManager.CONNECTIVITY_ACTION)
        // Robolectric's default active network is connected, so this first broadcast reports true
        // and no dialog shows.
        r.onReceive(a, i)
        assertEquals(0, ShadowDialog.getShownDialogs().size)
        // With the active network cleared, the second broadcast reports false and shows the alert
        // dialog.
        shadowOf(cm).setActiveNetworkInfo(null)
        r.onReceive(a, i)
        assertEquals(listOf(true, false), a.heard)
        val d = ShadowDialog.getLatestDialog()
        assertTrue(d.isShowing)
        assertEquals("网络连接失败", d.findViewById<TextView>(androidx.appcompat.R.id.alertTitle).text)
    }

    /** Loading, empty with setEmpty's icon and text, network error with retry. */
    @Test
    fun emptyView() {
        val v = CommonEmptyView(list())
        val anim = v.findViewById<View>(R.id.animation_view)
        val box = v.findViewById<View>(R.id.ll_empty_status)
        val retry = v.findViewById<View>(R.id.tv_refresh)
        val text = v.findViewById<TextView>(R.id.tv_empty)
        // A new view shows the loading animation and hides the status box.
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(anim.visibility, box.visibility))
        v.setEmpty(R.drawable.ic_no_order, "空空")
        // In state 2, the network-error state, the box and retry show, and this state's own text
        // replaces the one setEmpty set.
        v.changeShowStatus(2)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.VISIBLE), listOf(anim, box, retry).map { it.visibility })
        assertEquals("网络异常，请检查网络连接", text.text)
        var n = 0
        v.setRetryListener { n++ }
        retry.performClick()
        assertEquals(1, n)
        // State 1 hides retry and brings back setEmpty's text and icon.
        v.changeShowStatus(1)
        assertEquals(listOf(View.GONE, View.VISIBLE, View.GONE), listOf(anim, box, retry).map { it.visibility })
        assertEquals("空空", text.text)
        val icon = v.findViewById<ImageView>(R.id.iv_empty).drawable
        // createdFromResId links the shown drawable back to the resource id passed to setEmpty.
        assertEquals(R.drawable.ic_no_order, shadowOf(icon).createdFromResId)
    }

    /** The list screen and its title; SecondFragment's button navigates by the graph's action. */
    @Test
    fun recyclerAndNavigation() {
        val a = list()
        assertTrue(a.findViewById<View>(R.id.swipeRefreshLayout).isShown)
        assertTrue(a.findViewById<View>(R.id.recyclerView).isShown)
        a.setTitle("列表")
        assertEquals("列表", a.findViewById<TextView>(R.id.tvTitle).text)
        // The NavHostFragment is hosted in a plain FragmentActivity and made primary, so its child
        // manager holds the start destination's fragment.
        val host = NavHostFragment.create(R.xml.nav_graph)
        val f = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        f.supportFragmentManager.beginTransaction().add(android.R.id.content, host).setPrimaryNavigationFragment(host).commitNow()
        // The host's primary child is the destination now shown; its buttonSecond fires the
        // graph's action.
        host.childFragmentManager.primaryNavigationFragment!!.requireView().findViewById<View>(R.id.buttonSecond).performClick()
        // Idling runs the queued fragment work before the current destination is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(R.id.FirstFragment, host.navController.currentDestination!!.id)
    }
}
