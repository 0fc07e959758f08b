/*
 * Shows a two-pane game market: a vertical tag menu on the left and the games of the selected tag
 * on the right, with pull-to-refresh and a trailing load-more item. The view model's tag data
 * fills both lists, making the first tag current at page 1. A tag click swaps in that tag's games
 * without a fetch and resets its page and sort. Load-more advances the current tag's page in
 * `arrayMap` and sets `isLoadingMore`, so the game-list observer appends rather than replaces.
 * `initView` must run before the observers, which use its adapters and helper.
 */
package com.gartelix.modulehome.ui.content

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter4.QuickAdapterHelper
import com.gartelix.modulehome.abc.GameListAdapter
import com.gartelix.modulehome.abc.LoadMoreAdapter
import com.chad.library.adapter4.loadState.trailing.TrailingLoadStateAdapter
import com.chad.library.adapter4.loadState.LoadState
import com.gartelix.modulehome.abc.MarketCenterBinding
import com.gartelix.modulehome.abc.TagListAdapter
import com.gartelix.modulehome.ui.detail.GameDetailActivity

class GameCenterFragment : Fragment() {
    companion object {
        fun newInstance() = GameCenterFragment()
    }

    /**
     * Inflated in onCreateView; the init methods all read it afterwards.
     */
    private lateinit var marketCenterBinding: MarketCenterBinding
    private val viewModel: GameCenterViewModel by viewModels()
    private lateinit var tagListAdapter: TagListAdapter
    private lateinit var gameListAdapter: GameListAdapter

    private lateinit var helper: QuickAdapterHelper

    /**
     * True after a load-more, false after a pull refresh; it decides whether a game-list answer is
     * appended or replaces the list.
     */
    private var isLoadingMore = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        marketCenterBinding = MarketCenterBinding.inflate(inflater, container, false)
        return marketCenterBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
        initObserverData()
    }

    private fun initData() {
        // Tag id 0 is posted until the tag answer sets the first real tag id.
        viewModel.currentCheckTagId.postValue(0)

        viewModel.fetchTagData()
    }

    private fun initObserverData() {
        viewModel.tagData.observe(viewLifecycleOwner) {
            Log.d("GameMarketCenterActivity", "initObserverData: ${it}")
            tagListAdapter.submitList(it)
            // No tags (a failed or empty answer): there is no first tag to show.
            if (it.isEmpty()) return@observe
            gameListAdapter.submitList(it[0].games)
            helper.trailingLoadState = LoadState.NotLoading(false)
            // The first tag is the current one, at page 1, as a click on it would make it.
            viewModel.currentCheckTagId.value = it[0].id
            viewModel.arrayMap[it[0].id] = 1
            marketCenterBinding.loadingView.visibility = View.GONE
        }

        // Handles both refresh and load-more answers.
        viewModel.gameListData.observe(viewLifecycleOwner) {
            // Any answer ends the refresh spinner.
            marketCenterBinding.swipeRefreshLayout.isRefreshing = false
            if (isLoadingMore) {
                gameListAdapter.addAll(it)
            } else {
                gameListAdapter.submitList(it)
            }

            // Example: a load-more returning 12 games gives 12 < 20, so the loader shows its end
            // state; a refresh with 12 games keeps it loadable because isLoadingMore is false.
            if (isLoadingMore && (it.isEmpty() || it.size < 20)) {
                helper.trailingLoadState = LoadState.NotLoading(true)
            } else {
                helper.trailingLoadState = LoadState.NotLoading(false)
            }
        }

        viewModel.refreshStatus.observe(viewLifecycleOwner) {
            marketCenterBinding.swipeRefreshLayout.isRefreshing = it
        }
    }

    private fun initView() {
        marketCenterBinding.swipeRefreshLayout.setOnRefreshListener {
            isLoadingMore = false
            viewModel.fetchGameListData(viewModel.currentCheckTagId.value, viewModel.currentCheckGameSortId.value)
        }

        marketCenterBinding.rvLeftMenu.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        // Starts from any tag data already held, or an empty list.
        tagListAdapter = TagListAdapter(requireContext(), viewModel.tagData.value ?: ArrayList())
        marketCenterBinding.rvLeftMenu.adapter = tagListAdapter
        tagListAdapter.setOnItemClickListener { adapter, view, position ->
            tagListAdapter.setSelectedPosition(position)
            // Null when no tag data has arrived yet.
            val tagId = viewModel.tagData.value?.get(position)?.id
            viewModel.currentCheckTagId.value = tagId
            viewModel.currentCheckGameSortId.value = 0
            viewModel.arrayMap[tagId] = 1
            // Uses the games already carried by the tag item, so no request is made here.
            gameListAdapter.submitList(tagListAdapter.getItem(position)?.games)
            // NotLoading(false) lets the trailing loader fetch more for the new tag.
            helper.trailingLoadState = LoadState.NotLoading(false)
        }


        marketCenterBinding.rvGameList.layoutManager =
            LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        val loadMoreAdapter = LoadMoreAdapter().apply {
            setOnLoadMoreListener(object : TrailingLoadStateAdapter.OnTrailingListener {
                override fun isAllowLoading(): Boolean {
                    // Blocks load-more while a pull refresh runs, so the two answers do not mix.
                    return !marketCenterBinding.swipeRefreshLayout.isRefreshing
                }

                override fun onLoad() {
                    isLoadingMore = true
                    // advance the page counter of the current tag
                    viewModel.arrayMap[viewModel.currentCheckTagId.value]?.let {
                        viewModel.arrayMap[viewModel.currentCheckTagId.value] = it + 1
                    }
                    viewModel.fetchGameListData(refresh = false)
                }

                override fun onFailRetry() {
                }
            })
        }

        // Reaching the list end does not start a load by itself.
        loadMoreAdapter.isAutoLoadMore = false

        gameListAdapter = GameListAdapter(requireContext(), viewModel.gameListData.value ?: ArrayList())
        gameListAdapter.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(requireContext(), GameDetailActivity::class.java)
            // The id is null if no item exists at that position.
            intent.putExtra("GAME_ID", adapter.getItem(position)?.gameId)
            startActivity(intent)

        }
        helper = QuickAdapterHelper.Builder(gameListAdapter)
            .setTrailingLoadStateAdapter(loadMoreAdapter)
            .build()
        // The helper's combined adapter is attached, not gameListAdapter, so the load-more item
        // follows the games.
        marketCenterBinding.rvGameList.adapter = helper.adapter
    }

}
