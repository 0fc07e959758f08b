/*
 * Shows one game's detail page and lets a logged-in user with a cached real-name record claim an
 * account for it. The id comes from the launching Intent and is passed to GameDetailViewModel,
 * whose LiveData streams (tips, detail, other games, claimed account, limit flag) are observed in
 * updateUI to fill the layout and open dialogs. The claim button checks login, then real-name
 * status, then a ten-minute cooldown, then a per-day count before requesting an account. Each
 * claimed account delivered to the observer raises the day's counter in MyApp's cache.
 */
package com.gartelix.modulehome.ui.detail

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.gartelix.modulehome.MyApp
import com.gartelix.modulehome.R
import com.gartelix.modulehome.abc.StatusBarHelper
import com.gartelix.modulehome.abc.GameCoverAdapter
import com.gartelix.modulehome.abc.AccountGenerator
import com.gartelix.modulehome.abc.MoreGamesAdapter
import com.gartelix.modulehome.abc.DetailTipsAdapter
import com.gartelix.modulehome.abc.ActivityGameDetailBinding
import com.gartelix.modulehome.abc.RealNameTipsDialog
import com.gartelix.modulehome.abc.Logger
import com.gartelix.modulehome.abc.ImageLoader
import com.gartelix.modulehome.abc.ClaimLimitDialog
import com.gartelix.modulehome.abc.OnDialogClickListener
import com.gartelix.modulehome.abc.LoginData
import com.gartelix.modulehome.datas.UserInfoDataModel
import com.gartelix.modulehome.ui.detail.viewModels.GameDetailViewModel
import com.gartelix.toolbox.BaseActivity
import com.gartelix.toolbox.CustomerServiceCenterActivity
import com.gartelix.toolbox.api.BaseCommonGameDataBean
import com.gartelix.toolbox.dialogs.LoginDialog
import com.google.gson.Gson

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class GameDetailActivity : BaseActivity() {
    /**
     * Read once in onCreate from the "GAME_ID" extra; when it is null, no detail request is made.
     */
    private var gameId:String?=null
    private lateinit var detailBinding:ActivityGameDetailBinding
    private lateinit var coversImageAdapter:GameCoverAdapter
    private lateinit var moreGamesAdapter:MoreGamesAdapter
    /**
     * Left public because LoginConfirmListener reaches into it after a login succeeds.
     */
    lateinit var detailDataViewModel: GameDetailViewModel
    /**
     * Computed once when the activity instance is created, so the day it names does not change
     * while this screen stays open.
     */
    val currentDate: String = SimpleDateFormat("yyyy-MM-dd").format(Date())
    /**
     * Keys the daily claim counter by date, giving a key of the form "FETCH_COUNT_yyyy-MM-dd", so
     * each day starts from the cache default.
     */
    val fetchCountKey="FETCH_COUNT_$currentDate"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        detailBinding= ActivityGameDetailBinding.inflate(layoutInflater)
        setContentView(detailBinding.root)
        val view = findViewById<View>(R.id.main)
        applyWindowInsets(view, 0)
        StatusBarHelper.setStatusBarPadding(detailBinding.detailToolbar.root)
        detailBinding.detailToolbar.tvTitle.text="商品详情"
        detailBinding.detailToolbar.ivBack.setOnClickListener {
            finish()
        }
        gameId=intent.getStringExtra("GAME_ID")
        Logger.d("游戏详情", "游戏ID $gameId")
        // Must exist before initView, because initCoversRecycleView reads its detail value.
        detailDataViewModel= GameDetailViewModel(this)
        initView()
        getData()
        // Runs after initView so the lateinit adapters are set before any observer uses them; a
        // LiveData observer still receives the latest value even if a fetch finished before this
        // point.
        updateUI()
    }

    private fun getData() {
        detailDataViewModel.fetchGameTips()
        // With no id, only the tips are requested and the detail views keep their initial content.
        gameId?.let { detailDataViewModel.fetchGetGameDetail(it) }
    }

    private fun initView() {
        initCoversRecycleView()
        initOtherGamesView()
        detailBinding.btnBuy.setOnClickListener {
            val hasLogin = MyApp.instance.sharedPreferencesHelper?.getBoolean(this@GameDetailActivity, "has_login")
            // Only an explicit false opens the login dialog; a null result, from a missing
            // preferences helper, falls through to the real-name check.
            if (hasLogin == false) {
                val loginDialog = LoginDialog.newInstance(2)
                loginDialog.setClickListener(LoginConfirmListener(this@GameDetailActivity))
                loginDialog.show(supportFragmentManager, "LoginDialog")
            } else {
                // An empty cached "Real_name" string counts as not verified.
                val hasRealName = MyApp.instance.getCacheData("Real_name").isNotEmpty()
                if (!hasRealName) {
                    RealNameTipsDialog().show(supportFragmentManager, "realName")
                } else {
                    // Ten-minute cooldown: if the last fetch was 9 minutes ago, 540000 < 600000
                    // and the limit dialog shows; at 11 minutes the check passes.
                    val cacheData = MyApp.instance.getCacheLongDta("LAST_FETCH_TIME")
                    val currentTime = System.currentTimeMillis()
                    /*本地延迟检测*/
                    if (currentTime - cacheData < 10 * 60 * 1000) {
                        Logger.d("GameDetail", "领取操作过于频繁，请稍后再试")
                        ClaimLimitDialog().show(supportFragmentManager, "tipsDialog")
                    } else {
                        val count = MyApp.instance.getCacheLongDta(fetchCountKey)
                        // Three claims a day: counts 0, 1 and 2 allow a request, 3 or more show
                        // the limit dialog.
                        if (count >= 3) {
                            Logger.d("GameDetail", "当天领取次数已达上限，请明天再试")
                            ClaimLimitDialog().show(supportFragmentManager, "tipsDialog")
                        } else {
                            // The result arrives through gameAccountDataResult or
                            // gameAccountLimit, which updateUI observes.
                            detailDataViewModel.fetchGetAccount(this@GameDetailActivity)
                        }
                    }
                }
            }
        }

        detailBinding.llCustomService.setOnClickListener {
            startActivity(Intent(this, CustomerServiceCenterActivity::class.java))
        }
    }

    private fun initCoversRecycleView() {
        detailBinding.rvGameCoversDetail.apply {
            layoutManager= LinearLayoutManager(this@GameDetailActivity, RecyclerView.HORIZONTAL, false)
            // When no detail value is present yet, the adapter starts with an empty list; the
            // detail observer submits the covers later.
            val gameData=detailDataViewModel.gameDetailDataResult.value as BaseCommonGameDataBean?
            coversImageAdapter= GameCoverAdapter(this@GameDetailActivity, gameData?.gameCoverPics as? MutableList<String> ?: ArrayList())
            adapter=coversImageAdapter
        }
    }

    private fun initOtherGamesView() {
        detailBinding.rvDetailMoreGames.apply {
            layoutManager=LinearLayoutManager(this@GameDetailActivity, RecyclerView.VERTICAL, false)
            moreGamesAdapter= MoreGamesAdapter(this@GameDetailActivity)
            adapter=moreGamesAdapter
        }
    }

    /*更新UI*/
    private fun updateUI() {
        /*刷新游戏领取提示文案*/
        detailDataViewModel.gameDetailTipsData.observe(
            this, Observer {refreshTipsList->
                initTipsView()
            })

        /*刷新游戏详情信息*/
        detailDataViewModel.gameDetailDataResult.observe(
            this, Observer {gameDetailInfo->
                detailBinding.commonEmptyView.visibility= View.GONE
                ImageLoader.instance().loadImage(this, detailBinding.ivGameIconDetail, gameDetailInfo?.gameIcon, 16)
                detailBinding.tvGameNameDetail.text = gameDetailInfo?.gameName
                detailBinding.tvGameNameDetailInfo.text = gameDetailInfo?.gameName
                coversImageAdapter.submitList(gameDetailInfo?.gameCoverPics)
                // Prefers smalltext and falls back to gameDesc only when smalltext is null.
                detailBinding.tvGameDesc.text = gameDetailInfo?.smalltext?:gameDetailInfo?.gameDesc
                detailBinding.tvGameTypeDetailInfo.text = gameDetailInfo?.game_type
                detailBinding.tvGameServerDetailInfo.text = gameDetailInfo?.platfrom
            })

        /*刷新更多游戏推荐列表*/
        detailDataViewModel.otherGamesData.observe(
            this, Observer {otherGames->
                otherGames?.let {
                    // A null list is ignored, so the previous recommendations stay on screen.
                    moreGamesAdapter.updateData(it)
                }
            })

        /*刷新领取的账号信息*/
        detailDataViewModel.gameAccountDataResult.observe(
            this, Observer {gameAccount->
                gameAccount?.let {accountData->
                    /*客户端记录每日领取次数*/
                    val count = MyApp.instance.getCacheLongDta(fetchCountKey)
                    // The counter is raised on every non-null account emission, including any
                    // repeat delivery of the same value to this observer.
                    MyApp.instance.putCacheLongData(fetchCountKey, count+1)
                    // If the response lacks an account or password, AccountGenerator values are shown in their
                    // place.
                    AccountInfoDialog.newInstance(detailDataViewModel.gameDetailDataResult.value,
                        accountData.accountInfo ?: AccountGenerator.generateAccount(),
                        accountData.passwordInfo ?: AccountGenerator.generatePassword()).show(supportFragmentManager, "accountInfoDialog")
                }
            })

        /*账号领取达到上限*/
        detailDataViewModel.gameAccountLimit.observe(
            this, Observer {limit->
                if (limit!!) {
                    // Uses the same dialog and tag as the local cooldown and daily-limit checks in
                    // initView.
                    ClaimLimitDialog().show(supportFragmentManager, "tipsDialog")
                }
            })
    }

    /**
     * Called on every tips emission; it rebuilds the layout manager and adapter each time rather
     * than updating an existing adapter.
     */
    private fun initTipsView() {
        Logger.d("GameDetail", "初始化提示>>>>>")
        detailBinding.tipsView.rvDetailTipsInfo.apply {
            layoutManager=LinearLayoutManager(this@GameDetailActivity, LinearLayoutManager.VERTICAL, false)
            val infoAdapter=DetailTipsAdapter(this@GameDetailActivity)
            // Reads the LiveData's current value instead of the observer's argument; both hold the
            // same list when called from the observer.
            val list=detailDataViewModel.gameDetailTipsData.value
            Logger.d("GameDetail", "提示文案>>>>>" + list)
            list?.let { infoAdapter.updateData(it) }
            adapter=infoAdapter
        }
    }

    /*登录按钮点击回调接口*/
    class LoginConfirmListener(private val activity: GameDetailActivity) : OnDialogClickListener {
        /**
         * A null payload is ignored, so nothing is cached and no profile request is made.
         */
        override fun onConfirmClick(data: Any?) {
            if (data != null) {
                // Casts without checking; any non-null payload is expected to be LoginData.
                val loginData=data as LoginData
                val json = Gson().toJson(loginData.info)
                // Round-trips info through JSON to read the token as a UserInfoDataModel.
                val userInfo = Gson().fromJson(json, UserInfoDataModel::class.java)
                MyApp.instance.putCacheData("user_info", Gson().toJson(loginData.info))
                // Sets the login flag the claim button reads, so the next tap goes on to the
                // real-name check.
                MyApp.instance.putCacheData("has_login", true)
                MyApp.instance.putCacheData("TOKEN", userInfo.token)
                val cachePhone = loginData.info?.username ?: ""
                MyApp.instance.putCacheData("cache_phone", cachePhone)
                // Requests the user's profile through the activity's view model once the login
                // data is cached.
                activity.detailDataViewModel.fetchGetPersonalData()
            }
        }

        /**
         * Cancelling login does nothing; the user stays on the detail page not logged in.
         */
        override fun onCancelClick() {
        }
    }
}
