/*
 * Checks LoginActivity's local behaviour, which needs no server. The agreement overlay shows on
 * first start and is remembered once agreed. Refusing it closes the screen. The two links open a
 * browser. The password eye works on both the login and register screens. Login checks the box
 * first, then the fields. Login and registration link to each other. The static helpers click,
 * type and nextStarted are shared with the other screen tests in the package.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mlwzapp.btjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    static void click(Activity activity, int id) {
        // performClick runs the view's click listener at once on the test thread, with no touch
        // events.
        activity.findViewById(id).performClick();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /**
     * Removes the next started intent from the shadow's list and returns its target class name. If
     * nothing was started, this throws a NullPointerException and the test fails.
     */
    static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsAgreementUntilAgreedAndSecondStartDoesNot() {
        Activity first = Robolectric.setupActivity(LoginActivity.class);
        View overlay = first.findViewById(R.id.login_con);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        click(first, R.id.tongyi);
        assertEquals(View.GONE, overlay.getVisibility());

        // A second instance of the screen already skips the overlay, so the agreement is stored
        // beyond the first activity.
        Activity second = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(View.GONE, second.findViewById(R.id.login_con).getVisibility());
    }

    @Test
    public void refusingTheAgreementClosesTheAppAndItIsAskedAgain() {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        click(activity, R.id.ys_jvjiue);
        assertTrue(activity.isFinishing());
        // Refusing stores nothing, so the next start asks again.
        Activity next = Robolectric.setupActivity(LoginActivity.class);
        assertEquals(View.VISIBLE, next.findViewById(R.id.login_con).getVisibility());
    }

    @Test
    public void agreementLinksOpenTheirPagesInABrowser() {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        click(activity, R.id.login_ys);
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        // A VIEW intent carrying the page address as its data, so whatever browser is installed
        // opens it.
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals("http://203.0.113.10:23064/privacy", privacy.getDataString());
        click(activity, R.id.login_fuwu);
        assertEquals("http://203.0.113.10:24064/service", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void passwordEyeShowsThenHidesThePasswordOnBothScreens() {
        assertEyeToggles(Robolectric.setupActivity(LoginActivity.class), R.id.buttonTogglePassword, R.id.password_edittext);
        assertEyeToggles(Robolectric.setupActivity(RegisterActivity.class), R.id.buttonTogglePasswordregis, R.id.register_pwd_edittext);
    }

    private static void assertEyeToggles(Activity activity, int eye, int field) {
        EditText password = activity.findViewById(field);
        click(activity, eye);
        // The first tap shows the password as plain text, and the second hides it again.
        assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(activity, eye);
        assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
    }

    @Test
    public void loginNeedsTheAgreementBoxThenAccountAndPassword() {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        // With an empty form and the box unticked, the agreement message wins, so the box is
        // checked before the fields.
        click(activity, R.id.login_denglu);
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());
        click(activity, R.id.check_box_1);
        click(activity, R.id.login_denglu);
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void loginAndRegistrationLinkToEachOther() {
        Activity login = Robolectric.setupActivity(LoginActivity.class);
        click(login, R.id.login_zhucss);
        assertEquals(RegisterActivity.class.getName(), nextStarted(login));
        // Each screen finishes itself after starting the other one.
        assertTrue(login.isFinishing());

        Activity register = Robolectric.setupActivity(RegisterActivity.class);
        // The register screen's link back to login uses the id login_denglu, like the login button
        // on the login screen.
        click(register, R.id.login_denglu);
        assertEquals(LoginActivity.class.getName(), nextStarted(register));
        assertTrue(register.isFinishing());
    }
}
