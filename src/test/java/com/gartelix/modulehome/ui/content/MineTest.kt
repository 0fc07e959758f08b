/*
 * Tests the Mine tab. setUp restarts StandIn, builds BoxModuleHomeActivity, taps the Mine tab and
 * keeps the MineFragment. The login dialog is a child DialogFragment of Mine, and the register and
 * forgot-password dialogs are children of the login dialog, each found by tag. The tests fill
 * fields and click buttons, then check field errors, toasts, and the cached TOKEN, user_info,
 * cache_phone and has_login values. They also check the label and the logout button.
 * accountRecords compares AccountRecordActivity's list with accounts claimed through
 * LeadApiService.
 */
package com.gartelix.modulehome.ui.content

import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.gartelix.StandIn
import com.gartelix.modulehome.LeadApiService
import com.gartelix.modulehome.R
import com.gartelix.modulehome.abc.AppConfig
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.abc.UserInfo
import com.gartelix.modulehome.ui.BoxModuleHomeActivity
import com.gartelix.modulehome.ui.account.AccountRecordActivity
import com.gartelix.modulehome.ui.account.AccountRecordCallback
import com.gartelix.modulehome.abc.ApiResponse
import com.gartelix.modulehome.abc.LoadMoreAdapter
import com.gartelix.modulehome.datas.AccountRecordItemData
import com.gartelix.toolbox.dialogs.LoginDialog
import com.gartelix.toolbox.dialogs.RegisterBottomDialog
import com.chad.library.adapter4.loadState.LoadState
import androidx.recyclerview.widget.ConcatAdapter
import retrofit2.Response
import com.gartelix.toolbox.CustomerServiceCenterActivity
import com.gartelix.toolbox.api
import com.gartelix.toolbox.cache
import com.gartelix.toolbox.findView
import com.gartelix.toolbox.h5.WebActivity
import com.gartelix.toolbox.idle
import com.gartelix.newUser
import com.gartelix.phone
import com.gartelix.toolbox.toast
import com.gartelix.waitUntil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MineTest {
    private lateinit var a: BoxModuleHomeActivity
    private lateinit var mine: MineFragment

    @Before
    fun setUp() {
        StandIn.start()
        a = Robolectric.buildActivity(BoxModuleHomeActivity::class.java).setup().get()
        a.findViewById<View>(R.id.rlTabMine).performClick()
        idle()
        mine = a.supportFragmentManager.fragments.filterIsInstance<MineFragment>()[0]
    }

    private fun label() = mine.findView<TextView>(R.id.loginRegisterTextView)
    private fun logout() = mine.findView<View>(R.id.btnLogout)
    /**
     * A tag with no fragment gives null, and the cast to DialogFragment then throws.
     */
    private fun child(f: Fragment, tag: String) = f.childFragmentManager.findFragmentByTag(tag) as DialogFragment
    private fun openLogin(): DialogFragment {
        label().performClick()
        idle()
        return child(mine, "LoginDialog")
    }
    /**
     * Ticks the agreement box, submits, and returns only after has_login reads true in the cache.
     */
    private fun login(d: Fragment, phone: String?, pw: String) {
        d.findView<EditText>(R.id.etAccount).setText(phone)
        d.findView<EditText>(R.id.etPassword).setText(pw)
        d.findView<CheckBox>(R.id.cbAgree).isChecked = true
        d.findView<View>(R.id.btnLogin).performClick()
        waitUntil { cache.getCacheBoolData("has_login") }
    }
    private fun row(i: Int) {
        // Positions as loggedOut uses them: 0 opens customer service, 1 the agreement, 2 the
        // privacy page, 4 the version toast, and 5 asks for login while logged out.
        mine.findView<RecyclerView>(R.id.functionRecyclerView).findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        idle()
    }
    /**
     * nextStartedActivity removes the intent it returns, so each call sees the next activity that
     * was started.
     */
    private fun started() = shadowOf(a).nextStartedActivity

    /** Logged out, Mine offers login; its rows ask for login, open pages, toast the version. */
    @Test
    fun loggedOut() {
        assertEquals("登录/注册", label().text)
        assertEquals(View.GONE, logout().visibility)
        for (v in listOf(mine.findView<View>(R.id.avatarImageView), label())) {
            v.performClick()
            idle()
            // dismissNow removes the dialog at once, so the next click finds a fresh one under the
            // same tag.
            child(mine, "LoginDialog").dismissNow()
        }
        row(5)
        child(mine, "LoginDialog").dismissNow()
        row(0)
        assertEquals(CustomerServiceCenterActivity::class.java.name, started().component!!.className)
        for ((i, url) in listOf(1 to AppConfig.APP_AGREEMENT_URL, 2 to AppConfig.APP_PRIVACY_URL)) {
            row(i)
            val s = started()
            assertEquals(WebActivity::class.java.name, s.component!!.className)
            assertEquals(url, s.getStringExtra("WEB_URL"))
        }
        row(4)
        assertEquals("当前已是最新版本", toast())
    }

    /** Each login check stops with its message; a good login is stored and shown; logout resets. */
    @Test
    fun loginLogout() {
        val u = newUser()
        val d = openLogin()
        val acc = d.findView<EditText>(R.id.etAccount)
        val btn = d.findView<Button>(R.id.btnLogin)
        btn.performClick()
        // An empty account is the first check, and its message is set as the account field's
        // error.
        assertEquals("请输入账号", acc.error?.toString())
        acc.setText("a@b.cn") // account and password mode: a short email is no phone
        btn.performClick()
        assertEquals("请输入密码", d.findView<EditText>(R.id.etPassword).error?.toString())
        d.findView<EditText>(R.id.etPassword).setText("pw1234")
        btn.performClick()
        // With account and password filled, the unchecked agreement box is the last check, and it
        // shows as a toast.
        assertEquals("请先阅读并同意协议", toast())
        LoginDialog.newInstance(0) // another dialog's type leaves this one's as it is
        login(d, u.username, "pw1234")
        idle()
        val t = cache.getCacheData("TOKEN")
        // postUserInfo2 with the cached token must return the same user, so the token came from
        // this login.
        assertEquals(u.username, api.postUserInfo2(t).execute().body()!!.data!!.username)
        assertEquals(t, Gson().fromJson(cache.getCacheData("user_info"), UserInfo::class.java).token)
        // cache_phone keeps the account that was used to log in.
        assertEquals(u.username, cache.getCacheData("cache_phone"))
        // A good login removes the dialog and the label shows the user's nickname.
        assertFalse(d.isAdded)
        assertEquals(u.nickname, label().text)
        assertEquals(View.VISIBLE, logout().visibility)
        // The label and logout button reset without idling the looper.
        logout().performClick()
        assertEquals("登录/注册", label().text)
        assertEquals(View.GONE, logout().visibility)
    }

    /** A bad phone is refused; a sent code starts the countdown; register stores the login and closes. */
    @Test
    fun register() {
        val l = openLogin()
        l.findView<View>(R.id.tvRegister).performClick()
        idle()
        val r = child(l, "RegisterDialog")
        RegisterBottomDialog.newInstance(1) // another dialog's type leaves this one's as it is
        val ph = r.findView<EditText>(R.id.etPhone)
        val get = r.findView<Button>(R.id.btnGetCode)
        // This number has eleven digits but still fails the format check.
        ph.setText("12812345678")
        get.performClick()
        assertEquals("手机号格式错误", ph.error?.toString())
        val p = phone()
        ph.setText(p)
        get.performClick()
        // The button is disabled while the countdown runs, and its text is a number followed by
        // 秒后重试.
        waitUntil { !get.isEnabled }
        assertTrue(get.text.matches(Regex("\\d+秒后重试")))
        // Sixty seconds of looper time run the countdown out, which enables the button again with
        // its first text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertTrue(get.isEnabled && get.text.toString() == "获取验证码")
        r.findView<EditText>(R.id.etCode).setText(StandIn.smsCode(p))
        r.findView<EditText>(R.id.etPassword).setText("pw1234")
        r.findView<CheckBox>(R.id.cbAgree).isChecked = true
        r.findView<View>(R.id.btnRegister).performClick()
        // Both conditions are needed: the login is stored and the register dialog is removed
        // before user_info is read for the new phone.
        waitUntil { cache.getCacheBoolData("has_login") && !r.isAdded }
        assertEquals(p, Gson().fromJson(cache.getCacheData("user_info"), UserInfo::class.java).username)
    }

    /** Forgot password resets it with a sent code, and the new password logs in. */
    @Test
    fun forgotPassword() {
        // u is an account that can log in, as loginLogout shows with pw1234.
        val u = newUser()
        val l = openLogin()
        l.findView<View>(R.id.tvForgot).performClick()
        idle()
        val f = child(l, "ForgotPasswordDialog")
        f.findView<EditText>(R.id.etPhone).setText(u.username)
        f.findView<View>(R.id.btnGetCode).performClick()
        f.findView<EditText>(R.id.etCode).setText(StandIn.smsCode(u.username!!))
        f.findView<EditText>(R.id.etPassword).setText("newpw1")
        f.findView<View>(R.id.btnRegister).performClick()
        // The dialog being removed is the sign that the reset was answered.
        waitUntil { !f.isAdded }
        assertEquals("密码已重置，请用新密码登录", toast())
        // Logging in through the still-open login dialog with newpw1 proves that the password
        // changed.
        login(l, u.username, "newpw1")
    }

    /** The records list shows the claimed accounts, or the empty view "暂无记录" with none; load more adds the next page. */
    @Test
    fun accountRecords() {
        val lead = ServiceLocator.getInstance().getService(LeadApiService::class.java) as LeadApiService
        // One pass claims two accounts and one claims none, each for a fresh user and a fresh
        // activity.
        for (n in listOf(2, 0)) {
            val t = newUser().token!!
            // Claims use game ids 1 to n, and the account each claim returns is kept for
            // comparison.
            val claimed = (1..n).map { lead.fetchGetGameAccount(t, "$it").execute().body()!!.data!!.accountInfo }
            // The new token is cached before the activity is built, so the activity loads this
            // user's records.
            cache.putCacheData("TOKEN", t)
            val r = Robolectric.buildActivity(AccountRecordActivity::class.java).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            if (n == 0) {
                waitUntil { r.findViewById<View>(R.id.ll_empty_status)?.visibility == View.VISIBLE }
                assertEquals("暂无记录", r.findViewById<TextView>(R.id.tv_empty).text)
            } else {
                val rv = r.findViewById<RecyclerView>(R.id.accountRecyclerView)
                // A holder at position n - 1 means all n rows are bound.
                waitUntil { rv.findViewHolderForAdapterPosition(n - 1) != null }
                val shown = (0 until n).map { rv.findViewHolderForAdapterPosition(it)!!.itemView
                    .findViewById<TextView>(R.id.tvRecordAccount).text.toString() }
                // Sets are compared, so row order does not matter; each row reads 账号： followed by
                // the account.
                assertEquals(claimed.map { "账号：$it" }.toSet(), shown.toSet())
                val more = (rv.adapter as ConcatAdapter).adapters[1] as LoadMoreAdapter
                more.invokeLoadMore()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
                waitUntil { more.loadState != LoadState.Loading }
                // There is no further page, so both the list and the adapter stay at n.
                assertEquals(listOf(n, n), listOf(r.accountRecordList.size, r.accountRecordAdapter.items.size))
                // Calling onSuccess directly with one item must append it to both the list and the
                // adapter, making n + 1.
                AccountRecordCallback(r).onSuccess(null, Response.success(ApiResponse(data = listOf(AccountRecordItemData()))))
                assertEquals(listOf(n + 1, n + 1), listOf(r.accountRecordList.size, r.accountRecordAdapter.items.size))
            }
        }
    }
}
