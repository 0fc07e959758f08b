/*
 * Tests GameCenterFragment hosted in a plain FragmentActivity. It covers the left menu of tags,
 * the game list paged through a ConcatAdapter of a GameListAdapter and a LoadMoreAdapter footer,
 * tag switching, swipe refresh, and an answer without data. row scrolls a RecyclerView to a
 * position and measures and lays it out by hand at 480 by 800. That ensures the row's view holder
 * is bound before it is clicked.
 */
package com.gartelix.modulehome.ui.content

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter4.loadState.LoadState
import com.gartelix.StandIn
import com.gartelix.modulehome.R
import com.gartelix.modulehome.abc.GameListAdapter
import com.gartelix.modulehome.abc.LoadMoreAdapter
import com.gartelix.waitUntil
import androidx.lifecycle.ViewModelProvider
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GameCenterTest {
    @Before
    fun setUp() = StandIn.start()

    private fun RecyclerView.row(pos: Int): View {
        scrollToPosition(pos)
        measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        layout(0, 0, 480, 800)
        return findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /** Tags and the first tag's games show; load more appends the next page and ends; a tag tap shows its games; refresh reloads its page 1. */
    @Test
    fun gameCenter() {
        val f = GameCenterFragment()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        val v = f.requireView()
        val menu = v.findViewById<RecyclerView>(R.id.rvLeftMenu)
        val rv = v.findViewById<RecyclerView>(R.id.rvGameList)
        val (games, more) = (rv.adapter as ConcatAdapter).adapters
        games as GameListAdapter
        more as LoadMoreAdapter
        // The first tag's first page has 20 games, so with the footer the concat adapter counts
        // 21.
        waitUntil { games.items.size == 20 }
        assertEquals(4, menu.adapter!!.itemCount)
        assertEquals(View.GONE, v.findViewById<View>(R.id.loadingView).visibility)
        assertEquals(21, rv.adapter!!.itemCount)
        // Position 20 is the footer; its click loads the next page of 5 games. That makes 25
        // distinct ids, and the footer ends with NotLoading(true).
        rv.row(20).performClick()
        waitUntil { games.items.size == 25 }
        assertEquals(25, games.items.map { it.gameId }.toSet().size)
        assertEquals(LoadState.NotLoading(true), more.loadState)
        // Tapping the second tag replaces the list with its two 卡牌 games and resets the footer to
        // NotLoading(false).
        menu.row(1).performClick()
        assertEquals(listOf("卡牌", "卡牌"), games.items.map { it.game_type })
        assertEquals(LoadState.NotLoading(false), more.loadState)
        // With two games, position 2 is the footer again, and its click ends loading for this tag.
        rv.row(2).performClick()
        waitUntil { more.loadState == LoadState.NotLoading(true) }
        val srl = v.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        srl.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
            .get(srl) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitUntil { !srl.isRefreshing }
        // Refresh reloads page 1 of the selected tag, so the same two games remain.
        assertEquals(listOf("卡牌", "卡牌"), games.items.map { it.game_type })
    }

    /** An answer without data leaves the tags empty. */
    @Test
    fun answerWithoutData() = StandIn.answering(MockResponse().setBody("{\"retcode\":200}")) {
        // The answer has a retcode but no data field; tagData is still set, and the menu adapter
        // must then hold zero items.
        val f = GameCenterFragment()
        Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
            .supportFragmentManager.beginTransaction().add(android.R.id.content, f).commitNow()
        val vm = ViewModelProvider(f)[GameCenterViewModel::class.java]
        waitUntil { vm.tagData.value != null }
        assertEquals(0, f.requireView().findViewById<RecyclerView>(R.id.rvLeftMenu).adapter!!.itemCount)
    }
}
