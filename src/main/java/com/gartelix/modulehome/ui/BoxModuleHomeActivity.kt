/*
 * Hosts three fragments behind a bottom tab bar and switches between them, colouring the selected
 * tab's label and icon. onCreate fills the fragment list, reusing any restored instances, then
 * shows tab 0 and wires each tab row to update currentTab and call changeTab. changeTab adds a
 * fragment on first use, then shows it and hides the rest in one transaction, so fragments keep
 * their state across switches. Back exits only on a second press within two seconds.
 */
package com.gartelix.modulehome.ui

import android.os.Bundle
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.gartelix.modulehome.R
import com.gartelix.modulehome.abc.ActivityBoxModuleHomeBinding
import com.gartelix.modulehome.ui.content.GameCenterFragment
import com.gartelix.modulehome.ui.content.HomeFragment
import com.gartelix.modulehome.ui.content.MineFragment
import com.gartelix.toolbox.BaseActivity

class BoxModuleHomeActivity : BaseActivity() {
    private lateinit var activityBoxModuleHomeBinding: ActivityBoxModuleHomeBinding

    /**
     * Index i holds the fragment for tab i. The list is filled once in onCreate and then read by
     * changeTab.
     */
    private var fragments = arrayListOf<Fragment>()
    /**
     * Starts at 0, so onCreate opens the home tab. Only the tab click listeners change it.
     */
    private var currentTab = 0

    private fun changeTab(current: Int) {
        // An index outside 0..2 leaves the styling unchanged, but fragments[current] below would
        // then throw.
        when (current) {
            0 -> {
                setTabColors(R.color.primary, R.color.color666, R.color.color666)
                setTabResource(
                    R.drawable.icon_home_selected,
                    R.drawable.icon_game_list_unselected,
                    R.drawable.icon_mine_unselected
                )
            }

            1 -> {
                setTabColors(R.color.color666, R.color.primary, R.color.color666)
                setTabResource(
                    R.drawable.icon_home_unselected,
                    R.drawable.icon_game_list_selected,
                    R.drawable.icon_mine_unselected
                )
            }

            2 -> {
                setTabColors(R.color.color666, R.color.color666, R.color.primary)
                setTabResource(
                    R.drawable.icon_home_unselected,
                    R.drawable.icon_game_list_unselected,
                    R.drawable.icon_mine_selected
                )
            }
        }

        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val currentFragment = fragments[current]
        // The isAdded check keeps the same instance from being added twice, both on later visits
        // and when the fragment was restored from saved state.
        if (!currentFragment.isAdded) {
            fragmentTransaction.add(R.id.fl_container, currentFragment)
        }

        // Hiding instead of replacing keeps each added fragment's views and state alive while
        // another tab is shown.
        fragments.forEach {
            if (it == currentFragment) {
                fragmentTransaction.show(it)
            } else {
                fragmentTransaction.hide(it)
            }
        }
        // This lets the switch go through even after the state has been saved, though such a
        // transaction may not be restored.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * The arguments are colour resource ids resolved here, in the order home, game, mine.
     */
    private fun setTabColors(homeColor: Int, cateColor: Int, mineColor: Int) {
        activityBoxModuleHomeBinding.tvTabHome.setTextColor(resources.getColor(homeColor))
        activityBoxModuleHomeBinding.tvTabGame.setTextColor(resources.getColor(cateColor))
        activityBoxModuleHomeBinding.tvTabMine.setTextColor(resources.getColor(mineColor))
    }

    private fun setTabResource(homeRes: Int, cateRes: Int, mineRes: Int) {
        activityBoxModuleHomeBinding.ivTabHome.setImageResource(homeRes)
        activityBoxModuleHomeBinding.ivTabGame.setImageResource(cateRes)
        activityBoxModuleHomeBinding.ivTabMine.setImageResource(mineRes)
    }

    private var mExitToast: Toast? = null
    private var mFirstTime: Long = 0

    private val DOUBLE_CLICK_EXIT_INTERVAL = 2000L
    override fun onBackPressed() {
        val nextTime = System.currentTimeMillis()
        // Example: a press at t=10000 stores mFirstTime. A press at 11500 gives 1500 < 2000 and
        // exits, while one at 12500 gives 2500 and restarts the wait. Since mFirstTime starts at
        // 0, the first press only shows the toast.
        if (nextTime - mFirstTime < DOUBLE_CLICK_EXIT_INTERVAL) {
            super.onBackPressed()
            finish()
            System.exit(0)
        } else {
            mFirstTime = nextTime
            // Cancelling the previous toast stops repeated presses from queuing several of them.
            mExitToast?.cancel()
            mExitToast = Toast.makeText(this, "再滑动一次退出应用", Toast.LENGTH_SHORT)
            mExitToast?.show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        activityBoxModuleHomeBinding = ActivityBoxModuleHomeBinding.inflate(layoutInflater)
        setContentView(activityBoxModuleHomeBinding.root)
        applyWindowInsets(activityBoxModuleHomeBinding.root, 0)

        // Add order must match the tab indices 0, 1, 2 used by changeTab. Fragments restored
        // from a saved state are reused, not added a second time.
        val restored = supportFragmentManager.fragments
        fragments.add(restored.find { it is HomeFragment } ?: HomeFragment.newInstance())
        fragments.add(restored.find { it is GameCenterFragment } ?: GameCenterFragment.newInstance())
        fragments.add(restored.find { it is MineFragment } ?: MineFragment.newInstance())

        // This must run after the list is filled, because changeTab indexes into fragments.
        changeTab(currentTab)

        activityBoxModuleHomeBinding.apply {
            rlTabHome.setOnClickListener {
                // currentTab is set before switching so the field matches the tab on screen.
                currentTab = 0
                changeTab(0)
            }

            rlTabGame.setOnClickListener {
                currentTab = 1
                changeTab(1)
            }

            rlTabMine.setOnClickListener {
                currentTab = 2
                changeTab(2)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This removes a pending exit toast so it does not outlive the activity.
        mExitToast?.cancel()
    }
}
