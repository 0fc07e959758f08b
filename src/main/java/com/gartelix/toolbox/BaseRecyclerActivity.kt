/*
 * Base for list screens: onCreate runs BaseActivity's setup, then inflates a shared layout with a
 * toolbar, a SwipeRefreshLayout and a RecyclerView and makes it the content view.
 */
package com.gartelix.toolbox

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.gartelix.modulehome.abc.ActivityBaseRecyclerBinding

abstract class BaseRecyclerActivity : BaseActivity() {
    private lateinit var switchRefreshLayout: SwipeRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var binding: ActivityBaseRecyclerBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityBaseRecyclerBinding.inflate(this.layoutInflater)
        this.setContentView(binding.root)
        this.switchRefreshLayout = binding.swipeRefreshLayout
        this.recyclerView = binding.recyclerView
    }
    /**
     * binding is lateinit, so setTitle works only after onCreate; an earlier call throws
     * UninitializedPropertyAccessException.
     */
    fun setTitle(title: String){
        binding.baseToolbar.tvTitle.text = title
    }
}
