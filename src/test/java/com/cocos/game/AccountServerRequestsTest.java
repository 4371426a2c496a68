/*
 * Drives the register, login and real-name screens through their views, and checks both what each
 * one sends to a MockWebServer on loopback and how it reacts to the JSON answer. The server starts
 * once, in the static block, and its base URL goes into the account.server property before any
 * test runs. Each test then types and clicks, queues one answer with answer, waits in awaitStored
 * until the screen has saved the answer's code to its SharedPreferences, and advances the main
 * looper so the screen's delayed steps run. Only then are toasts, started intents and the
 * AuthManager flag asserted. The click, type and nextStarted helpers come from LoginActivityTest.
 */
package com.cocos.game;

import static android.os.Looper.getMainLooper;
import static com.cocos.game.LoginActivityTest.click;
import static com.cocos.game.LoginActivityTest.nextStarted;
import static com.cocos.game.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.mlwzapp.btjy.R;

import java.math.BigDecimal;
import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The screens' requests to the account server, against a server on loopback. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerRequestsTest {
    // HttpsUtiles reads the setting once per sandbox, so one server serves every test here.
    private static final MockWebServer server = new MockWebServer();

    static {
        try {
            // The server picks a free port when it starts, so the property below can only be built
            // after this call.
            server.start();
        } catch (java.io.IOException e) {
            // A static initializer cannot throw a checked IOException, so a failed start is
            // wrapped, and every test in the class then fails to load.
            throw new ExceptionInInitializerError(e);
        }
        System.setProperty("account.server", "http://127.0.0.1:" + server.getPort());
    }

    // Each answer comes a little late, as over a network, so a code left by an earlier request
    // would be read first.
    private static RecordedRequest answer(String json) throws InterruptedException {
        // Only one reply is queued per call, so each test must call answer once for every request
        // its clicks send. Any extra request would have nothing to answer it.
        server.enqueue(new MockResponse().setBody(json).setHeadersDelay(300, TimeUnit.MILLISECONDS));
        // Waits at most 10 s for the app's request. On a timeout the result is null, and the
        // assert below turns that into a clear failure instead of a NullPointerException later.
        RecordedRequest request = server.takeRequest(10, TimeUnit.SECONDS);
        assertTrue("request sent", request != null);
        return request;
    }

    /** Waits for the answer to be stored, then lets the screen's 1 s check run. */
    private static void awaitStored(String prefsName, String key) throws InterruptedException {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // Polls for about 5 s at most (200 × 25 ms). If the key never appears, the loop just ends
        // and the later asserts fail. When an earlier request in the same test already stored the
        // key, the loop ends at once on that old value. Those tests therefore pass only if the
        // screen does not take the stored earlier success as the new answer.
        for (int i = 0; i < 200 && !prefs.contains(key); i++) {
            Thread.sleep(25);
        }
        // idleFor moves Robolectric's looper clock forward and runs the tasks posted for that
        // second, with no real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void smsRequestSendsThePhoneAndCountsDown() throws Exception {
        Activity activity = Robolectric.setupActivity(RegisterActivity.class);
        TextView button = activity.findViewById(R.id.register_yzm_huoqv);
        type(activity, R.id.register_phone_edittext, "13800000000");
        click(activity, R.id.register_yzm_huoqv);
        RecordedRequest request = answer("{\"code\":200}");
        assertEquals("/user/sendSmsCode", request.getPath());
        // The SMS request is form-encoded, with the phone as its only field.
        assertEquals("phone=13800000000", request.getBody().readUtf8());
        // One simulated second after the reply the button reads 59, so the countdown starts at 60
        // and ticks once a second. The button stays unclickable while it runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重新获取", button.getText().toString());
        assertFalse(button.isClickable());
        // Sixty more seconds is past the countdown's end, so the button's text and its
        // clickability are back.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isClickable());
    }

    /**
     * Fills every field with values that pass the screen's own checks: "abc12345" mixes letters
     * and digits within 8 to 16 characters, and the confirmation matches. It also ticks the
     * agreement box before submitting. It returns without waiting, so the caller must answer the
     * request.
     */
    private static Activity register() {
        Activity activity = Robolectric.setupActivity(RegisterActivity.class);
        type(activity, R.id.register_name_edittext, "lance");
        type(activity, R.id.register_phone_edittext, "13800000000");
        type(activity, R.id.register_pwd_edittext, "abc12345");
        type(activity, R.id.register_pwds_edittext, "abc12345");
        type(activity, R.id.register_yzm_edittext, "123456");
        click(activity, R.id.check_box_1);
        click(activity, R.id.register_zhuc);
        return activity;
    }

    @Test
    public void acceptedRegistrationFillsInTheLoginScreen() throws Exception {
        Activity activity = register();
        // The registration body is JSON. The nickname repeats the username, and inviteCode goes
        // out empty because no field fills it.
        JSONObject sent = new JSONObject(answer("{\"code\":200}").getBody().readUtf8());
        assertEquals("lance", sent.getString("username"));
        assertEquals("abc12345", sent.getString("password"));
        assertEquals("13800000000", sent.getString("phone"));
        assertEquals("lance", sent.getString("nickname"));
        assertEquals("", sent.getString("inviteCode"));
        assertEquals("123456", sent.getString("smsCode"));
        awaitStored("RegisterCodes", "regcodes");
        assertEquals("注册成功，3秒后自动跳转登陆页面", ShadowToast.getTextOfLatestToast());
        // The jump to the login screen happens only after these 3 simulated seconds, as the toast
        // announces.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(activity).getNextStartedActivity();
        // The login screen is built from the intent the register screen started, so the phone and
        // password it shows must come from that intent.
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals("13800000000", ((TextView) login.findViewById(R.id.login_phone_edittext)).getText().toString());
        assertEquals("abc12345", ((TextView) login.findViewById(R.id.password_edittext)).getText().toString());
    }

    @Test
    public void rejectedRegistrationStaysWithAToastAfterAnEarlierSuccess() throws Exception {
        register();
        // The first registration succeeds and leaves regcodes stored.
        answer("{\"code\":200}");
        awaitStored("RegisterCodes", "regcodes");
        Activity activity = register();
        // A 400 reply to a second registration on a new screen.
        answer("{\"code\":400,\"message\":\"bad sms code\"}");
        awaitStored("RegisterCodes", "regcodes");
        assertEquals("注册失败,请核对手机号，密码，是否注册过，验证码是否正确", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private static Activity logIn(String answer) throws Exception {
        Activity activity = Robolectric.setupActivity(LoginActivity.class);
        type(activity, R.id.login_phone_edittext, "13800000000");
        type(activity, R.id.password_edittext, "abc12345");
        click(activity, R.id.check_box_1);
        click(activity, R.id.login_denglu);
        // The login body is JSON, and the phone goes under the key "account".
        JSONObject sent = new JSONObject(answer(answer).getBody().readUtf8());
        assertEquals("13800000000", sent.getString("account"));
        assertEquals("abc12345", sent.getString("password"));
        awaitStored("LoginCodes", "Logcodes");
        return activity;
    }

    @Test
    public void acceptedLoginGoesToTheRealNameCheckAndIsRemembered() throws Exception {
        Activity activity = logIn("{\"code\":200,\"data\":{\"token\":\"t-1\"}}");
        // A success without the stored auth flag leads to the real-name screen, not the game.
        assertEquals(ShimingActivity.class.getName(), nextStarted(activity));
        // A fresh login screen shows the last accepted account and password, so the credentials
        // outlive the activity that used them.
        Activity again = Robolectric.setupActivity(LoginActivity.class);
        assertEquals("13800000000", ((TextView) again.findViewById(R.id.login_phone_edittext)).getText().toString());
        assertEquals("abc12345", ((TextView) again.findViewById(R.id.password_edittext)).getText().toString());
    }

    @Test
    public void acceptedLoginOfAVerifiedUserGoesToTheGame() throws Exception {
        // With the auth flag set before login, the same accepted answer skips the real-name check.
        AuthManager.setAuthStatus(RuntimeEnvironment.getApplication(), true);
        Activity activity = logIn("{\"code\":200,\"data\":{\"token\":\"t-2\"}}");
        assertEquals(AppActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void rejectedLoginStaysWithAToastAfterAnEarlierSuccess() throws Exception {
        assertEquals(ShimingActivity.class.getName(), nextStarted(logIn("{\"code\":200,\"data\":{\"token\":\"t-0\"}}")));
        // A 401 reply with null data follows an accepted login whose code is already stored.
        Activity activity = logIn("{\"code\":401,\"data\":null}");
        assertEquals("登录失败，请核对账号密码", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    private static Activity checkRealName(int yearsOld, String answer) throws Exception {
        Activity activity = Robolectric.setupActivity(ShimingActivity.class);
        // Makes an ID number whose birth date is exactly yearsOld years before today.
        String idCard = AgeCalculatorTest.idBornOn(LocalDate.now().minusYears(yearsOld));
        type(activity, R.id.shiming_xinming, "张三");
        type(activity, R.id.shiming_sfz, idCard);
        click(activity, R.id.shiming_renzheng);
        RecordedRequest request = answer(answer);
        assertEquals("/verify/idcard", request.getPath());
        // A form body, idCard first. The name is percent-encoded as UTF-8.
        assertEquals("idCard=" + idCard + "&name=%E5%BC%A0%E4%B8%89", request.getBody().readUtf8());
        awaitStored("ShiMing", "code");
        // No log line may contain the ID number that was sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            assertFalse(item.msg, item.msg.contains(idCard));
        }
        return activity;
    }

    @Test
    public void verifiedAdultIsMarkedAndEntersTheGame() throws Exception {
        // error_code 0 inside data means the name and ID were accepted. Adulthood then comes from
        // the birth date in the ID, here 30 years ago.
        Activity activity = checkRealName(30, "{\"code\":200,\"data\":{\"error_code\":0}}");
        assertEquals("成年，3秒后自动登陆", ShadowToast.getTextOfLatestToast());
        assertTrue(AuthManager.isAuthenticated(activity));
        // As after registration, the game starts only after 3 simulated seconds.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(AppActivity.class.getName(), nextStarted(activity));
    }

    @Test
    public void verifiedMinorIsStoppedAndNotMarked() throws Exception {
        // The same accepted answer for a 10-year-old is turned down locally. The user is not
        // marked, and nothing starts even after the 3 s.
        Activity activity = checkRealName(10, "{\"code\":200,\"data\":{\"error_code\":0}}");
        assertEquals("未成年", ShadowToast.getTextOfLatestToast());
        assertFalse(AuthManager.isAuthenticated(activity));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rejectedRealNameShowsAToastAfterAnEarlierAcceptedCheck() throws Exception {
        checkRealName(10, "{\"code\":200,\"data\":{\"error_code\":0}}");
        // error_code 1 is a refusal even for an adult, and it follows an accepted check whose code
        // is already stored.
        Activity activity = checkRealName(30, "{\"code\":200,\"data\":{\"error_code\":1}}");
        assertEquals("身份证或姓名错误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(AuthManager.isAuthenticated(activity));
    }

    @Test
    public void ecpmReportCarriesTheLoginToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Logs in through HttpsUtiles with no screen, only so that a token from the reply gets
        // stored.
        HttpsUtiles.httpPostLogin(context, "13800000000", "abc12345");
        answer("{\"code\":200,\"data\":{\"token\":\"t-ecpm\"}}");
        awaitStored("LoginCodes", "Logcodes");

        // The ad report must carry the token stored by the login above. BigDecimal 12.5 goes out
        // as the JSON number 12.5.
        HttpsUtiles.httpPostEcpm(context, "13800000000", 1, new BigDecimal("12.5"), "reward");
        RecordedRequest request = answer("{\"code\":200}");
        assertEquals("/api/ad/record", request.getPath());
        assertEquals("Bearer t-ecpm", request.getHeader("Authorization"));
        JSONObject sent = new JSONObject(request.getBody().readUtf8());
        assertEquals("13800000000", sent.getString("phone"));
        assertEquals(1, sent.getInt("viewStatus"));
        assertEquals(12.5, sent.getDouble("ecpm"), 0);
        assertEquals("reward", sent.getString("adPositionName"));
    }
}
