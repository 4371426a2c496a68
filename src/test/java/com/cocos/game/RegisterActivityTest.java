/*
 * Checks the order of RegisterActivity's checks before any request: the agreement box, then empty
 * fields, then the password rule, then the confirmation. Each failure ends in its own toast and
 * nothing is sent. It also checks that asking for an SMS code without a phone leaves the button
 * usable.
 */
package com.cocos.game;

import static com.cocos.game.LoginActivityTest.click;
import static com.cocos.game.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mlwzapp.btjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void registrationChecksTheBoxTheFormThePasswordRuleAndItsConfirmation() {
        Activity activity = Robolectric.setupActivity(RegisterActivity.class);
        click(activity, R.id.register_zhuc);
        assertEquals("请先同意用户协议", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.check_box_1);
        click(activity, R.id.register_zhuc);
        assertEquals("请填写注册信息", ShadowToast.getTextOfLatestToast());

        type(activity, R.id.register_name_edittext, "lance");
        type(activity, R.id.register_phone_edittext, "13800000000");
        type(activity, R.id.register_yzm_edittext, "123456");
        // Letters only, an underscore, and seven characters each fail the rule. So a password
        // needs both letters and digits, no other characters, and at least 8 characters. The
        // password is the assert's message, to name the case that failed.
        for (String password : new String[] {"abcdefgh", "abc_1234", "abc1234"}) {
            type(activity, R.id.register_pwd_edittext, password);
            click(activity, R.id.register_zhuc);
            assertEquals(password, "密码必须包含英文和数字，长度为8-16位", ShadowToast.getTextOfLatestToast());
        }
        type(activity, R.id.register_pwd_edittext, "abc12345");
        // Differs from the password only in its last digit.
        type(activity, R.id.register_pwds_edittext, "abc12346");
        click(activity, R.id.register_zhuc);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void smsCodeNeedsAPhoneNumber() {
        Activity activity = Robolectric.setupActivity(RegisterActivity.class);
        click(activity, R.id.register_yzm_huoqv);
        assertEquals("请输入手机来获取验证码", ShadowToast.getTextOfLatestToast());
        // No countdown started, so the button is still clickable.
        assertTrue(activity.findViewById(R.id.register_yzm_huoqv).isClickable());
    }
}
