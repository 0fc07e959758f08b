/*
 * Drives GameDetailActivity under Robolectric against StandIn, which is started before each test,
 * then checks what the detail screen shows and what the buy button opens. The open helper waits
 * for the loaded name, text and rows read views, and buy clicks the button, takes the one dialog
 * fragment that appears and dismisses it. The claim test sets cache keys one step at a time:
 * has_login, TOKEN, Real_name, the fetch count and LAST_FETCH_TIME. Each step sets up the case for
 * the next click, so the order of the steps matters.
 */
package com.gartelix.modulehome.ui.detail

import com.gartelix.newUser
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.StandIn
import com.gartelix.modulehome.LeadApiService
import com.gartelix.modulehome.MyApp
import com.gartelix.modulehome.R
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.RealNameTipsDialog
import com.gartelix.modulehome.abc.ClaimLimitDialog
import com.gartelix.toolbox.CustomerServiceCenterActivity
import com.gartelix.toolbox.dialogs.LoginDialog
import com.gartelix.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GameDetailTest {
    @Before
    fun setUp() = StandIn.start()

    /**
     * GAME_ID is always "1", so name only selects which title to wait for, such as the local
     * sample's name while StandIn is stopped.
     */
    private fun open(name: String): GameDetailActivity {
        val a = Robolectric.buildActivity(GameDetailActivity::class.java,
            Intent().putExtra("GAME_ID", "1")).setup().get()
        waitUntil { a.text(R.id.tvGameNameDetail) == name }
        return a
    }

    private fun GameDetailActivity.text(id: Int) = findViewById<TextView>(id).text.toString()
    /**
     * The !! fails with a null-pointer error if the RecyclerView has no adapter yet.
     */
    private fun GameDetailActivity.rows(id: Int) = findViewById<RecyclerView>(id).adapter!!.itemCount

    private fun GameDetailActivity.buy(): DialogFragment {
        findViewById<View>(R.id.btnBuy).performClick()
        // This wait passes as soon as any dialog fragment is attached, so the previous one must
        // already be gone.
        waitUntil { supportFragmentManager.fragments.any { it is DialogFragment } }
        // single() fails if two dialog fragments are attached; dismissNow removes this one
        // synchronously so the next buy() call does not return the old one at once.
        return supportFragmentManager.fragments.filterIsInstance<DialogFragment>().single().also { it.dismissNow() }
    }

    /** Game 1's name, description, type, platform, covers, tips and more games show; with the server down, the local sample; an unknown game, no covers. */
    @Test
    fun detail() {
        val a = open("青锋问剑录")
        // The name can show before the more-games list is filled, so its 10 rows are waited for on
        // their own.
        waitUntil { a.rows(R.id.rvDetailMoreGames) == 10 }
        assertEquals(listOf("青锋问剑录", "御剑江湖，快意恩仇", "角色扮演", "安卓"),
            listOf(R.id.tvGameNameDetailInfo, R.id.tvGameDesc, R.id.tvGameTypeDetailInfo, R.id.tvGameServerDetailInfo).map { a.text(it) })
        assertEquals(listOf(3, 3), listOf(R.id.rvGameCoversDetail, R.id.rvDetailTipsInfo).map { a.rows(it) })
        assertEquals(View.GONE, a.findViewById<View>(R.id.commonEmptyView).visibility)
        // Stopping StandIn before the next open makes the detail come from the local sample;
        // starting it again lets the unknown id reach the server.
        StandIn.stop()
        open("本地示例游戏")
        StandIn.start()
        // GAME_ID 999 is not a known game; the empty view must be hidden before the cover rows are
        // counted.
        val none = Robolectric.buildActivity(GameDetailActivity::class.java, Intent().putExtra("GAME_ID", "999")).setup().get()
        waitUntil { none.findViewById<View>(R.id.commonEmptyView).visibility == View.GONE }
        assertEquals(0, none.rows(R.id.rvGameCoversDetail))
    }

    /** Claim: login dialog, RealNameTipsDialog, the server's account in AccountInfoDialog with the count up, ClaimLimitDialog for 10 minutes, 3 a day or a refusal; service row. */
    @Test
    fun claim() {
        // The same token is later used to fetch the account record the dialog must show.
        val token = newUser().token!!
        val app = MyApp.getInstance()
        val a = open("青锋问剑录")
        // With no login flags in the cache, the button leads to LoginDialog.
        assertTrue(a.buy() is LoginDialog)
        app.putCacheData("has_login", true)
        app.putCacheData("TOKEN", token)
        // Logged in but with no Real_name, the button leads to RealNameTipsDialog.
        assertTrue(a.buy() is RealNameTipsDialog)
        app.putCacheData("Real_name", "张三")
        // The count starts at 2, so a successful claim must leave 3; fetchCountKey is read from
        // the activity, so the test uses the same key it does.
        app.putCacheData(a.fetchCountKey, 2L)
        // buy() is not used here, because the dialog is found by its tag and its message is read
        // before it is dismissed.
        a.findViewById<View>(R.id.btnBuy).performClick()
        waitUntil { a.supportFragmentManager.findFragmentByTag("accountInfoDialog") != null }
        val dialog = (a.supportFragmentManager.findFragmentByTag("accountInfoDialog") as AccountInfoDialog).dialog as AlertDialog
        val lead = ServiceLocator.instance.getService(LeadApiService::class.java) as LeadApiService
        // The first record's accountInfo, asked from LeadApiService with the same token, must
        // appear in the dialog message.
        val account = lead.fetchGetGameAccountRecord(token).execute().body()!!.data!![0].accountInfo!!
        assertTrue(dialog.findViewById<TextView>(android.R.id.message)!!.text.contains(account))
        assertEquals(3L, app.getCacheLongDta(a.fetchCountKey))
        (a.supportFragmentManager.findFragmentByTag("accountInfoDialog") as AccountInfoDialog).dismissNow()
        // Even with the count reset to 0 the limit dialog shows, because a claim was just made.
        app.putCacheData(a.fetchCountKey, 0L)
        assertTrue(a.buy() is ClaimLimitDialog)
        // With LAST_FETCH_TIME at 0 the time rule no longer applies, so a count of 3 is what hits
        // the limit.
        app.putCacheData("LAST_FETCH_TIME", 0L)
        app.putCacheData(a.fetchCountKey, 3L)
        assertTrue(a.buy() is ClaimLimitDialog)
        // With both limits clear, the token "x" makes the server refuse, and the refusal also
        // shows ClaimLimitDialog.
        app.putCacheData(a.fetchCountKey, 0L)
        app.putCacheData("TOKEN", "x")
        assertTrue(a.buy() is ClaimLimitDialog)
        a.findViewById<View>(R.id.llCustomService).performClick()
        // nextStartedActivity is Robolectric's record of the intent the row click started.
        assertEquals(CustomerServiceCenterActivity::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)
    }
}
