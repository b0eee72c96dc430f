/*
 * Robolectric tests that drive the account dialogs (log in, SMS registration, password recovery)
 * through the real activities against the test server that ServerTestCase provides. The static
 * helpers open the user tab and find a DialogFragment by its tag ("login" or "register") once its
 * dialog is showing. They then type into, tap or read that dialog's views. sendAndTypeCode reads
 * back the code the server made for a phone through server.lastCode. Results are checked through
 * App.instance()'s user, the latest toast text and view state. The rule tests chain several steps
 * in one dialog, so state such as the send-code throttle carries from one tap to the next.
 */
package com.tallania.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.tallania.news.model.User;
import com.tallania.news.quanjiao.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J21 log in, J22 register with an SMS code, J23 recover a password, and the rules they rest on. */
public class AccountJobsTest extends ServerTestCase {

    /** MainActivity on its 我的 tab, as App.instance()'s user sees it. */
    static MainActivity userTab() {
        // setup() takes the activity through create, start and resume before the tap. The helper
        // treats the appearance of my_favourite as the sign that the user tab has been built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.action_news).performClick();
        waitFor(() -> main.findViewById(R.id.my_favourite) != null);
        return main;
    }

    /** The dialog fragment shown under tag ("login", "register"), once it is on screen. */
    static Dialog dialog(FragmentActivity activity, String tag) {
        // The condition needs all three of the fragment, its Dialog and isShowing(). A fragment
        // that has been added but whose dialog is not created or not yet shown is therefore not
        // returned.
        waitFor(() -> {
            DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return f != null && f.getDialog() != null && f.getDialog().isShowing();
        });
        // The fragment is looked up again because the lambda's local variable cannot be passed out
        // of it.
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * The cast throws ClassCastException if id is not a TextView, and findViewById gives null (so
     * a NullPointerException) if the view is not in this dialog.
     */
    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    static void tap(Dialog d, int id) {
        // performClick runs the listener at once. Callers that need the server's answer wait after
        // it, as logIn does.
        d.findViewById(id).performClick();
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    static void waitForToast(String text) {
        // Only the latest toast is compared, so this returns at once if an earlier step's toast
        // with the same text is still the latest.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static String str(int id) {
        // Assertions read these strings from the app's resources, so they follow the resource text
        // rather than a copy of it.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static void logIn(Dialog login, String name, String pwd) {
        type(login, R.id.editTextName, name);
        type(login, R.id.editTextPwd, pwd);
        tap(login, R.id.btn_login);
        // The wait needs isLogined() to turn true. Wrong credentials are tested with tap and
        // waitForToast instead, as the rules test does.
        waitFor(() -> App.instance().getUser_2().isLogined());
    }

    /** Sends the code for phone from dialog d and types the code the server made. */
    static void sendAndTypeCode(Dialog d, String phone) {
        type(d, R.id.editTextPhone, phone);
        tap(d, R.id.text_sendcode);
        // The sent toast is awaited before lastCode is read, so the server has already stored the
        // code for this phone.
        waitForToast(str(R.string.sms_code_sended));
        type(d, R.id.editTextCode, server.lastCode(phone));
    }

    @Test
    public void logInFromAnOtherUsersPageRefreshesItsFollowButton() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity2.class)
                .putExtra("cmd", "getotheruser").putExtra("authorId", 2001).putExtra("authorName", "李华");
        // opened while the network is down: the author's profile never arrives
        serverDown();
        // The page is opened while the server is down and its failed requests finish before
        // serverUp. The follow state checked later can therefore come only from a request made
        // after logging in.
        MainActivity2 page = Robolectric.buildActivity(MainActivity2.class, intent).setup().get();
        waitForAnswers();
        serverUp();
        View follow = page.findViewById(R.id.attention_bt);
        // Tapping follow while logged out opens the login dialog instead of following.
        follow.performClick();
        Dialog login = dialog(page, "login");
        logIn(login, "reader", "reader123");

        assertEquals("读者小王", App.instance().getUser_2().getName());
        waitFor(() -> follow.isSelected()); // reader follows 2001: the open page asked again
        waitFor(() -> !login.isShowing());

        // Clearing the user logs out. The next follow tap then opens a new login dialog, whose
        // fields are checked below.
        App.instance().setUser(null);
        follow.performClick(); // logged out again: the next dialog remembers the name
        Dialog again = dialog(page, "login");
        assertEquals("reader", text(again, R.id.editTextName));
        assertEquals("", text(again, R.id.editTextPwd)); // the password is not kept
    }

    @Test
    public void theRecoveryFormKeepsItsModeWhenTheScreenIsBuiltAgain() {
        // The ActivityController is kept so that recreate() can be called on the screen later.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        screen.get().findViewById(R.id.action_news).performClick();
        waitFor(() -> screen.get().findViewById(R.id.my_attention) != null);
        screen.get().findViewById(R.id.my_attention).performClick();
        // getlostpwd_bt turns the flow into recovery, which is shown in the "register" dialog.
        tap(dialog(screen.get(), "login"), R.id.getlostpwd_bt);
        // The recovery dialog is awaited before recreate, so its fragment exists when the screen
        // is rebuilt.
        dialog(screen.get(), "register");
        screen.recreate(); // e.g. the phone turned
        // After recreate, screen.get() is the new activity, so the dialog is found in the new
        // fragment manager.
        assertEquals("找回密码", text(dialog(screen.get(), "register"), R.id.title_tv));
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        MainActivity main = userTab();
        main.findViewById(R.id.my_favourite).performClick();
        Dialog login = dialog(main, "login");
        // right_text switches the login dialog to its phone-and-code layout, which the next line
        // checks.
        tap(login, R.id.right_text);
        assertEquals(View.VISIBLE, login.findViewById(R.id.getcode_layout).getVisibility());
        sendAndTypeCode(login, "13700000009");
        tap(login, R.id.nextStep_bt);

        Dialog form = dialog(main, "register");
        assertEquals("账号信息", text(form, R.id.title_tv));
        type(form, R.id.editTextName, "newbie");
        type(form, R.id.editTextPwd, "newbie1");
        type(form, R.id.editTextNikename, "新来的");
        // sex2 is the choice checked later as the user's sex.
        tap(form, R.id.sex2);
        tap(form, R.id.btn_register);
        waitForToast("注册成功，请耐心等待审核");
        // A fresh registration does not log the user in; the account is only logged in by the
        // later logIn.
        assertFalse(App.instance().getUser_2().isLogined());

        main.findViewById(R.id.my_favourite).performClick();
        logIn(dialog(main, "login"), "newbie", "newbie1");
        assertEquals("新来的", App.instance().getUser_2().getName());
        assertEquals("女", App.instance().getUser_2().getSex());
        // The tab's name view updates after logging in, so it is awaited rather than asserted at
        // once.
        waitFor(() -> "新来的".equals(((TextView) main.findViewById(R.id.name)).getText().toString()));
    }

    @Test
    public void recoverAPasswordWithTheSmsCode() {
        MainActivity main = userTab();
        main.findViewById(R.id.my_attention).performClick();
        tap(dialog(main, "login"), R.id.getlostpwd_bt);
        Dialog lost = dialog(main, "register");
        assertEquals("找回密码", text(lost, R.id.title_tv));
        sendAndTypeCode(lost, "13900000003");
        type(lost, R.id.editTextNewPwd, "sunhao456");
        type(lost, R.id.editTextConfirmPwd, "sunhao456");
        tap(lost, R.id.btn_editor);
        waitForToast(str(R.string.e_pwd_changed));
        waitFor(() -> !lost.isShowing());

        main.findViewById(R.id.my_attention).performClick();
        logIn(dialog(main, "login"), "sunhao", "sunhao456");
        // The recovered account is identified by its uid, which shows the new password reached
        // that existing account.
        assertEquals("2003", App.instance().getUser_2().getUid());
    }

    // ---------------------------------------------------------------- rules

    @Test
    public void codeThrottleHoldsAcrossDialogsExceptAfterAFailedSend() {
        // The refused phone comes first to show that a failed send starts no countdown. The next
        // successful send must still go through.
        MainActivity main = userTab();
        main.findViewById(R.id.my_favourite).performClick();
        Dialog login = dialog(main, "login");
        tap(login, R.id.right_text);
        type(login, R.id.editTextPhone, "13800000001"); // tester's phone: refused
        tap(login, R.id.text_sendcode);
        waitForToast("该手机号已绑定其他账号");
        sendAndTypeCode(login, "13700000008"); // a failed send does not count
        // Moving the main looper clock by one second makes the label read 59秒: a 60-second
        // countdown minus 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒", text(login, R.id.text_sendcode));

        type(login, R.id.editTextPhone, "13700000007");
        tap(login, R.id.text_sendcode);
        // The too-fast toast is asserted right after the tap with no wait, so the throttle check
        // happens before any request. The assertNull checks below confirm the server made no code
        // for either phone.
        assertEquals(str(R.string.e_too_fast), ShadowToast.getTextOfLatestToast());
        tap(login, R.id.getlostpwd_bt);
        Dialog lost = dialog(main, "register");
        type(lost, R.id.editTextPhone, "13900000002");
        tap(lost, R.id.text_sendcode);
        assertEquals(str(R.string.e_too_fast), ShadowToast.getTextOfLatestToast());
        assertNull(server.lastCode("13700000007"));
        assertNull(server.lastCode("13900000002"));
    }

    @Test
    public void shortPasswordsWrongPasswordsAndWrongCodesShowTheirMessages() {
        MainActivity main = userTab();
        main.findViewById(R.id.my_favourite).performClick();
        Dialog login = dialog(main, "login");
        type(login, R.id.editTextName, "tester");
        type(login, R.id.editTextPwd, "test1");
        tap(login, R.id.btn_login);
        // The test password is 5 characters and is rejected on the client at once; "test124" (7
        // characters) passes the length check and reaches the server.
        assertEquals(str(R.string.e_pwd_length), ShadowToast.getTextOfLatestToast());
        type(login, R.id.editTextPwd, "test124");
        tap(login, R.id.btn_login);
        waitForToast("用户名或密码错误");
        assertFalse(App.instance().getUser_2().isLogined());

        tap(login, R.id.right_text);
        sendAndTypeCode(login, "13700000006");
        // The typed code always differs from the real one: if the server made "000000" the test
        // types "000001", otherwise "000000".
        type(login, R.id.editTextCode, server.lastCode("13700000006").equals("000000") ? "000001" : "000000");
        tap(login, R.id.nextStep_bt);
        waitForToast("验证码错误");

        tap(login, R.id.getlostpwd_bt);
        Dialog lost = dialog(main, "register");
        type(lost, R.id.editTextPhone, "13900000002");
        // The code here is arbitrary. The length toast appears at once, so the 5-character
        // password is rejected before the code matters.
        type(lost, R.id.editTextCode, "123456");
        type(lost, R.id.editTextNewPwd, "abc12");
        tap(lost, R.id.btn_editor);
        assertEquals(str(R.string.e_pwd_length), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anAccountAwaitingReviewCountsAsLoggedOut() {
        // ispass "N" marks the account as awaiting review. With such a user set, the tab hides
        // sign-out and my_postnews opens the login dialog instead of starting an activity.
        User pending = login("tester", "test123");
        pending.setIspass("N");
        App.instance().setUser(pending);
        MainActivity main = userTab();
        assertEquals(View.GONE, main.findViewById(R.id.btn_signout).getVisibility());
        main.findViewById(R.id.my_postnews).performClick();
        dialog(main, "login");
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
