/*
 * Wires the Home tab to HomeViewModel: the first banner drawable, two vertical game lists fed by
 * LiveData, and an error LiveData that shows the empty view. onViewCreated registers every
 * observer before it starts the fetch, and either list arriving hides the empty view again.
 * Tapping a game opens GameDetailActivity with its id.
 */
package com.gartelix.modulehome.ui.content

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.modulehome.abc.FragmentHomeBinding
import com.gartelix.modulehome.abc.GameListAdapter
import com.gartelix.modulehome.ui.detail.GameDetailActivity

/**
 * The Home tab: the banner, the welfare list and the hot list. A network error (responseError 1)
 * covers them with the empty view, whose retry fetches the lists again.
 */
class HomeFragment : Fragment() {
    companion object {
        fun newInstance() = HomeFragment()
    }

    private lateinit var fragmentHomeBinding: FragmentHomeBinding
    /**
     * Scoped to the fragment, so its data outlives a recreated view of the same fragment.
     */
    private val viewModel: HomeViewModel by viewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        fragmentHomeBinding = FragmentHomeBinding.inflate(inflater, container, false)
        return fragmentHomeBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // An empty banner list or a null resId leaves the image unchanged.
        viewModel.fetchBannerData().firstOrNull()?.resId?.let {
            fragmentHomeBinding.ivBanner.setImageResource(it)
        }
        val welfareAdapter = createGameListAdapter(fragmentHomeBinding.rvWelfare)
        val hotAdapter = createGameListAdapter(fragmentHomeBinding.rvHot)
        val emptyView = fragmentHomeBinding.commonEmptyView
        // Retry sets status 0 and fetches again; the empty view stays up until one of the lists
        // emits.
        emptyView.setRetryListener {
            emptyView.changeShowStatus(0)
            viewModel.fetchGameListData()
        }

        viewModel.welfareGameList.observe(viewLifecycleOwner) {
            emptyView.visibility = View.GONE
            welfareAdapter.submitList(it)
        }
        viewModel.hotGameList.observe(viewLifecycleOwner) {
            emptyView.visibility = View.GONE
            hotAdapter.submitList(it)
        }
        viewModel.responseError.observe(viewLifecycleOwner) {
            // Any other value is ignored and does not hide the view.
            if (it == 1) {
                emptyView.visibility = View.VISIBLE
                emptyView.changeShowStatus(2)
            }
        }
        // Runs on each view creation, so returning to the tab from the back stack fetches both
        // lists again.
        viewModel.fetchGameListData()
    }

    /** A vertical game list whose tap opens the game's detail page. */
    private fun createGameListAdapter(recyclerView: RecyclerView): GameListAdapter {
        val gameListAdapter = GameListAdapter(requireContext(), ArrayList())
        gameListAdapter.setOnItemClickListener { adapter, _, position ->
            val intent = Intent(requireContext(), GameDetailActivity::class.java)
            // The item is taken from the listener's adapter at the tapped position, and a null
            // item puts a null id.
            intent.putExtra("GAME_ID", adapter.getItem(position)?.gameId)
            startActivity(intent)
        }
        recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        recyclerView.adapter = gameListAdapter
        return gameListAdapter
    }
}
