/*
 * Top-level helpers shared by the toolbox tests reach the CommonApiService from ServiceLocator,
 * the MyApp cache, the main looper and the latest toast. AccountScreensTest uses them against
 * StandIn to drive the real-name form, account log-off, the rows that start screens and the
 * customer-service copy buttons. Most checks go through the screen and then confirm through the
 * API. For example, the saved real_name or a 401 retcode is read back with postUserInfo2 for the
 * same token.
 */
package com.gartelix.toolbox

import com.gartelix.phone
import com.gartelix.newUser
import android.content.ClipboardManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.gartelix.StandIn
import com.gartelix.modulehome.MyApp
import com.gartelix.modulehome.R
import com.gartelix.modulehome.abc.ServiceLocator
import com.gartelix.modulehome.ui.userinfo.MineInfoActivity
import com.gartelix.toolbox.api.CommonApiService
import com.gartelix.toolbox.common.LogOffActivity
import com.gartelix.toolbox.common.PrivacySafeActivity
import com.gartelix.waitUntil
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/**
 * A getter, so each use looks the service up again instead of keeping one from an earlier test.
 */
internal val api get() = ServiceLocator.getInstance().getService(CommonApiService::class.java) as CommonApiService
internal val cache get() = MyApp.getInstance()
/**
 * Runs every task queued on Robolectric's paused main looper, so posted UI work such as adding a
 * dialog fragment has happened before the test looks.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idle()
internal fun toast(): String? = ShadowToast.getTextOfLatestToast()
/**
 * requireView throws if the fragment has no view yet.
 */
internal fun <T : View> Fragment.findView(id: Int): T = requireView().findViewById(id)


@RunWith(RobolectricTestRunner::class)
class AccountScreensTest {
    @Before
    fun setUp() = StandIn.start()

    // Walks the validation in order. The first click, with both fields empty, flags the name. With
    // a name set, the next click flags the id card. The third click submits with the given token
    // in the cache. It returns without waiting, so each caller waits for its own result.
    private fun realName(token: String): RealNameActivity {
        cache.putCacheData("TOKEN", token)
        val a = Robolectric.buildActivity(RealNameActivity::class.java).setup().get()
        val ok = a.findViewById<View>(R.id.btnConfirm)
        val name = a.findViewById<EditText>(R.id.etRealName)
        val id = a.findViewById<EditText>(R.id.etIdCard)
        ok.performClick()
        assertEquals("请输入真实姓名", name.error?.toString())
        name.setText("张三")
        ok.performClick()
        assertEquals("请输入身份证号", id.error?.toString())
        id.setText("110101199003077777")
        ok.performClick()
        return a
    }

    /** Empty name, then empty id refused; a good pair sent with TOKEN and saved; a refusal toasts its msg. */
    @Test
    fun realNameIsSent() {
        val t = newUser().token!!
        val a = realName(t)
        waitUntil { a.isFinishing }
        assertEquals("张三", cache.getCacheData("Real_name"))
        // The name is checked both in the local cache and in what the server returns for the same
        // token.
        assertEquals("张三", api.postUserInfo2(t).execute().body()!!.data!!.real_name)
        // With token "bad" the server refuses; the toast carries its message and the activity
        // stays open.
        val b = realName("bad")
        waitUntil { toast() == "登录已失效，请重新登录" }
        assertFalse(b.isFinishing)
    }

    /** The box is required, then each APP_TYPE's endpoint removes the user and clears the login; logged out, nothing. */
    @Test
    fun logOff() {
        // Type -1 runs with an empty user_info; types 0 to 2 each store a new user's JSON and
        // token and pass the type as APP_TYPE.
        for (type in -1..2) {
            val u = newUser()
            cache.putCacheData("user_info", if (type < 0) "" else Gson().toJson(u))
            cache.putCacheData("TOKEN", u.token)
            cache.putCacheData("has_login", true)
            val i = Intent(cache, LogOffActivity::class.java).putExtra("APP_TYPE", type)
            val a = Robolectric.buildActivity(LogOffActivity::class.java, i).setup().get()
            val next = a.findViewById<View>(R.id.btnNext)
            next.performClick()
            // Before the box is checked, the click only shows this toast.
            assertEquals("请先阅读并同意注销协议", toast())
            a.findViewById<CheckBox>(R.id.checkboxAgree).isChecked = true
            next.performClick()
            // Idling lets the ConfirmDeletion dialog fragment be added before it is looked up by
            // its tag.
            idle()
            val d = a.supportFragmentManager.findFragmentByTag("ConfirmDeletion") as DialogFragment
            (d.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            // With an empty user_info, confirming does nothing: the activity stays open and the
            // loop moves on.
            if (type < 0) { idle(); assertFalse(a.isFinishing); continue }
            waitUntil { a.isFinishing }
            // Joining the two values checks in one assertion that both were cleared to empty
            // strings.
            assertEquals("", cache.getCacheData("user_info") + cache.getCacheData("TOKEN"))
            assertFalse(cache.getCacheBoolData("has_login"))
            // Once the account is removed, its old token gets retcode 401 from postUserInfo2.
            assertEquals(401, api.postUserInfo2(u.token!!).execute().body()!!.retcode)
        }
    }

    /** The rows of PrivacySafeActivity and MineInfoActivity open their screens, as does BaseActivity.start. */
    @Test
    fun rowsOpenScreens() {
        val p = Robolectric.buildActivity(PrivacySafeActivity::class.java).setup().get()
        val m = Robolectric.buildActivity(MineInfoActivity::class.java).setup().get()
        // Each triple is a screen, a row id and the activity class that clicking the row must
        // start.
        for ((a, row, to) in listOf(Triple(p, R.id.rlLogOff, LogOffActivity::class.java),
            Triple(m, R.id.llRealName, RealNameActivity::class.java), Triple(m, R.id.llLogOff, LogOffActivity::class.java))) {
            a.findViewById<View>(row).performClick()
            assertEquals(to.name, shadowOf(a).nextStartedActivity.component!!.className)
        }
        // Given only the type argument, BaseActivity.start must start that activity from p.
        BaseActivity.start<RealNameActivity>(p)
        assertEquals(RealNameActivity::class.java.name, shadowOf(p).nextStartedActivity.component!!.className)
    }

    /** Each copy button puts its shown number on the clipboard and toasts. */
    @Test
    fun copyNumbers() {
        val a = Robolectric.buildActivity(CustomerServiceCenterActivity::class.java).setup().get()
        val cm = a.getSystemService(ClipboardManager::class.java)
        for ((row, num, msg) in listOf(Triple(R.id.customerServiceQq, "1234567890", "QQ号已复制"),
            Triple(R.id.customerServiceQqGroup, "123456789", "QQ群号已复制"))) {
            // Each row has its own number view and copy button, so both are looked up inside the
            // row view.
            val v = a.findViewById<View>(row)
            assertEquals(num, v.findViewById<TextView>(R.id.tvQqNumber).text.toString())
            v.findViewById<View>(R.id.btnCopy).performClick()
            assertEquals(num, cm.primaryClip!!.getItemAt(0).text.toString())
            assertEquals(msg, toast())
        }
    }
}
