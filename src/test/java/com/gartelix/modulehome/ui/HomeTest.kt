/*
 * Tests BoxModuleHomeActivity and its three tab fragments with StandIn restarted before each test.
 * It covers tab switching and colouring, the Home tab's banner and lists, the network error view
 * with retry, and HomeViewModel's timeout wording. loaded reads each list's game ids from its
 * GameListAdapter and compares them with fixed sequences. These match only after StandIn's data is
 * bound and the empty view is gone.
 */
package com.gartelix.modulehome.ui

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.StandIn
import com.gartelix.modulehome.R
import com.gartelix.modulehome.abc.GameListAdapter
import com.gartelix.modulehome.ui.content.GameCenterFragment
import com.gartelix.modulehome.ui.content.HomeFragment
import com.gartelix.modulehome.ui.content.HomeViewModel
import com.gartelix.modulehome.ui.content.MineFragment
import com.gartelix.modulehome.ui.detail.GameDetailActivity
import com.gartelix.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    @Before
    fun setUp() = StandIn.start()

    private fun home() = Robolectric.buildActivity(BoxModuleHomeActivity::class.java).setup().get()

    private fun ids(a: BoxModuleHomeActivity, id: Int) =
        (a.findViewById<RecyclerView>(id).adapter as GameListAdapter).items.map { it.gameId }

    /**
     * The welfare list must be 1, 4, 7 and so on up to 28, ten ids in all; the hot list must be
     * exactly the ten ids below, in that order.
     */
    private fun loaded(a: BoxModuleHomeActivity) = a.findViewById<View>(R.id.commonEmptyView).visibility == View.GONE &&
        ids(a, R.id.rvWelfare) == (1..28 step 3).map { "$it" } &&
        ids(a, R.id.rvHot) == listOf("13", "26", "5", "18", "10", "23", "2", "15", "28", "7")

    /** Home shows first; each tab shows its fragment (added once, also after a recreation) and colours the tabs; back shows the exit toast. */
    @Test
    fun tabsSwitchAndBackWarns() {
        val c = Robolectric.buildActivity(BoxModuleHomeActivity::class.java).setup()
        // Selecting Mine before recreate means the recreated activity starts with restored
        // fragments; the later size check of 3 shows none are added twice.
        c.get().findViewById<View>(R.id.rlTabMine).performClick()
        ShadowLooper.idleMainLooper()
        val a = c.recreate().get()
        val fm = a.supportFragmentManager
        val tabs = listOf(R.id.tvTabHome, R.id.tvTabGame, R.id.tvTabMine).map { a.findViewById<TextView>(it) }
        fun check(shown: Class<*>, tab: Int) {
            ShadowLooper.idleMainLooper()
            // Exactly one fragment may be visible; the others are hidden, not removed.
            assertEquals(listOf(shown), fm.fragments.filter { !it.isHidden }.map { it.javaClass })
            // The selected tab's text uses R.color.primary, and the other two use
            // R.color.color666.
            assertEquals(tabs.indices.map { a.getColor(if (it == tab) R.color.primary else R.color.color666) },
                tabs.map { it.currentTextColor })
        }
        check(HomeFragment::class.java, 0)
        a.findViewById<View>(R.id.rlTabGame).performClick()
        check(GameCenterFragment::class.java, 1)
        a.findViewById<View>(R.id.rlTabMine).performClick()
        check(MineFragment::class.java, 2)
        a.findViewById<View>(R.id.rlTabGame).performClick()
        check(GameCenterFragment::class.java, 1)
        a.findViewById<View>(R.id.rlTabHome).performClick()
        check(HomeFragment::class.java, 0)
        // Every tab was visited and the activity was recreated, yet only three fragments exist, so
        // each was added once.
        assertEquals(3, fm.fragments.size)
        a.onBackPressed()
        // A single back press shows this toast instead of leaving the activity.
        assertEquals("再滑动一次退出应用", ShadowToast.getTextOfLatestToast())
    }

    /** The Home tab shows the banner and the welfare and hot lists of fKMB47tZRu81; a tapped game opens its detail. */
    @Test
    fun homeFillsBannerAndLists() {
        val a = home()
        waitUntil { loaded(a) }
        assertNotNull(a.findViewById<ImageView>(R.id.ivBanner).drawable)
        // The hot list's first row is id 13, the first id in loaded's hot order, so GAME_ID must
        // be 13.
        a.findViewById<RecyclerView>(R.id.rvHot).getChildAt(0).performClick()
        val i = shadowOf(a).nextStartedActivity
        assertEquals(GameDetailActivity::class.java.name, i.component!!.className)
        assertEquals("13", i.getStringExtra("GAME_ID"))
    }

    /** An unreachable server shows the network error; retry loads the lists once the server is back. */
    @Test
    fun networkErrorThenRetry() {
        val a = StandIn.silent {
            // The activity is built while silent is in effect, and waitUntil is given the larger
            // limit of 15 to reach the shown retry view.
            home().also { a -> waitUntil(15) { a.findViewById<View>(R.id.tv_refresh).isShown } }
        }
        // StandIn is restarted before the click so that retry can load the lists.
        StandIn.start()
        a.findViewById<View>(R.id.tv_refresh).performClick()
        waitUntil { loaded(a) }
    }

    /** OkHttp words a read timeout as "timeout" or "Read timed out"; both must show the network error. */
    @Test
    fun bothTimeoutWordingsCountAsTimeout() {
        val vm = HomeViewModel()
        // determineErrorType must give type 1 for both wordings.
        assertEquals(listOf(1, 1), listOf("timeout", "Read timed out").map { vm.determineErrorType(it) })
    }
}
