/*
 * Checks the login and register screens that the launcher reaches when no account is stored.
 * loginScreen builds SplashActivity, moves the clock on one second so its delayed step runs, and
 * asserts that the started screen is LoginActivity. The register test goes through the validation
 * toasts in order, the 60-second code countdown on the shared clock, and a successful registration
 * whose result is handed back to login. The other tests cover server refusals for a wrong code, a
 * taken phone and a wrong password, and the remembered account written to Paper after a checked
 * login.
 */
package com.cloud.holdon

import android.app.Activity
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.cloud.holdon.activity.MainActivity
import com.cloud.holdon.activity.SplashActivity
import com.cloud.holdon.activity.login.LoginActivity
import com.cloud.holdon.activity.login.RegisterActivity
import com.cloud.holdon.entity.UserInfo
import com.cloud.holdon.entity.WorkInfo
import com.cloud.holdon.function.toMd5
import io.paperdb.Paper
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class LoginActivityTest : JobTest() {

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Button extends TextView, so this lookup also works for buttons.
     */
    private fun Activity.click(id: Int) = findViewById<TextView>(id).performClick()

    private fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** The launcher without an account leads to the login screen. */
    private fun loginScreen(): LoginActivity {
        val splash = build(SplashActivity::class.java).get()
        // One second on the shared clock lets the splash screen's timed step start the next
        // screen.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        return open(startedFrom(splash), LoginActivity::class.java)
    }

    @Test
    fun registerChecksFieldsInOrderCountsDownAndFillsLogin() {
        val login = loginScreen()
        login.click(R.id.registerButton)
        // The request intent is kept so the register result can be delivered back to login against
        // it later.
        val request = startedFrom(login)
        val register = open(request, RegisterActivity::class.java)

        // An empty form fails on the phone first. Each later click fills one more field, so the
        // toasts show the check order: phone, password length, invitation code (typed into
        // editPassword2) and auth code.
        register.click(R.id.registerButton)
        assertEquals("请输入有效的手机号码", toast())
        register.type(R.id.editPhone, "13800000021")
        register.type(R.id.editPassword, "abc")
        register.click(R.id.registerButton)
        assertEquals("请输入6-16位 字母和数字组成的密码", toast())
        register.type(R.id.editPassword, "abc123")
        register.click(R.id.registerButton)
        assertEquals("请输入邀请码", toast())
        register.type(R.id.editPassword2, "none")
        register.click(R.id.registerButton)
        assertEquals("请输入有效的验证码", toast())

        // The code request locks the button for 60 seconds.
        val authButton = register.findViewById<TextView>(R.id.authTextButton)
        authButton.performClick()
        // The first countdown tick is due at the current clock time, so triggerActions runs inside
        // the condition to fire it once the code request has scheduled it.
        idleUntil("countdown") { clock.triggerActions(); authButton.text == "60S后可重新获取" }
        assertFalse(authButton.isClickable)
        // 60 minus 59 leaves one second, so the button must read 1S.
        clock.advanceTimeBy(59, TimeUnit.SECONDS)
        idleUntil("1S") { authButton.text == "1S后可重新获取" }
        // The final second ends the countdown, which makes the button clickable again and restores
        // its label.
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idleUntil("unlock") { authButton.isClickable }
        assertEquals("获取验证码", authButton.text.toString())

        // The code comes from the server's record for this phone, so registration gets past the
        // auth-code check.
        register.type(R.id.editAuthCode, server.authCodeOf("13800000021")!!)
        register.click(R.id.registerButton)
        idleUntil("registered") { register.isFinishing }
        assertEquals("注册成功", toast())
        // Robolectric does not deliver activity results on its own; receiveResult passes
        // register's result to login, which fills in its phone and password fields.
        shadowOf(login).receiveResult(request, shadowOf(register).resultCode, shadowOf(register).resultIntent)
        assertEquals("13800000021", login.findViewById<EditText>(R.id.editPhone).text.toString())
        assertEquals("abc123", login.findViewById<EditText>(R.id.editPassword).text.toString())
    }

    @Test
    fun registerRefusesWrongCodeAndTakenPhone() {
        // Registered beforehand, so the second pass below meets an already-taken phone.
        signUp("13800000022")
        val register = build(RegisterActivity::class.java).get()
        register.type(R.id.editPassword, "abc123")
        register.type(R.id.editPassword2, "none")
        // The first pass uses a free phone with a wrong code. The second uses the taken phone with
        // its correct code, so only the taken-phone refusal can apply.
        for ((phone, refusal) in listOf("13800000023" to "验证码错误", "13800000022" to "该手机号已注册")) {
            register.type(R.id.editPhone, phone)
            register.click(R.id.authTextButton)
            idleUntil("code sent") { server.authCodeOf(phone) != null }
            val code = server.authCodeOf(phone)!!
            // Any code but the real one will do: when the server's code is 000000 the test uses
            // 111111, otherwise it uses 000000.
            val wrong = if (code == "000000") "111111" else "000000"
            register.type(R.id.editAuthCode, if (refusal == "验证码错误") wrong else code)
            register.click(R.id.registerButton)
            idleUntil(refusal) { toast() == refusal }
            // A refusal must leave the register screen open.
            assertFalse(register.isFinishing)
        }
    }

    @Test
    fun loginChecksRefusesWrongPasswordAndRemembersAccount() {
        val user = signUp("13800000024", "abc123")
        val login = loginScreen()
        // Five digits fail the phone check before the password is looked at.
        login.type(R.id.editPhone, "12345")
        login.click(R.id.loginButton)
        assertEquals("请输入有效的手机号码", toast())
        login.type(R.id.editPhone, "13800000024")
        login.type(R.id.editPassword, "abc")
        login.click(R.id.loginButton)
        assertEquals("请输入6-16位 字母和数字组成的密码", toast())

        login.type(R.id.editPassword, "abc999")
        login.click(R.id.loginButton)
        // Both fields pass the local checks, so this refusal can only come from the server.
        idleUntil("server refusal") { toast() == "手机号或密码错误" }

        login.type(R.id.editPassword, "abc123")
        // Ticking the box makes a successful login store the phone and password under the remember
        // keys.
        login.findViewById<CheckBox>(R.id.checkBox).isChecked = true
        login.click(R.id.loginButton)
        val main = startedFrom(login)
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertTrue(login.isFinishing)
        assertEquals(2, (main.getSerializableExtra("workInfo") as WorkInfo).is_have)
        // Only clientId is compared, because the stored user comes from this login rather than the
        // one inside signUp.
        assertEquals(user.clientId, Paper.book().read<UserInfo>("userInfo").clientId)
        assertEquals("13800000024", Paper.book().read<String>("rememberPhone"))
        assertEquals("abc123", Paper.book().read<String>("rememberPassword"))
    }
}
