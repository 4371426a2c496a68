/*
 * Collects registration input, checks it on the device, sends it through HttpsUtiles and reacts to
 * the outcome on a timer. initView must run before initzhu, because every listener wired in
 * initzhu uses the views that initView looks up. A registration attempt clears the "regcodes"
 * preference, sends the request, then reads that preference one second later. A value of "200"
 * shows success and, three seconds after that, opens LoginActivity with the phone and password;
 * any other value shows a failure toast. The shared handler carries both delayed steps, and
 * onDestroy drops them along with the resend countdown.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mlwzapp.btjy.R;

public class RegisterActivity extends Activity {
    private TextView registerText;
    private LinearLayout registerNameLy;
    private TextView registerNameText;
    private EditText registerNameEdittext;
    private LinearLayout registerPhoneLy;
    private TextView registerPhoneText;
    private EditText registerPhoneEdittext;
    private RelativeLayout registerPwdLy;
    private TextView registerPwdText;
    private EditText registerPwdEdittext;
    private LinearLayout registerPwdsLy;
    private TextView registerPwdsText;
    private EditText registerPwdsEdittext;
    private LinearLayout registerYzmLy;
    private TextView registerYzmText;
    private EditText registerYzmEdittext;
    private TextView registerYzmHuoqv;
    private LinearLayout registerYqmLy;
    private TextView registerYqmText;
    private EditText registerYqmEdittext;
    private TextView registerZhuc;
    private TextView loginDenglu;
    private ImageView buttonTogglePassword;
    private CheckBox checkBox1;
    /**
     * Replaced each time startCountDown runs and kept here only so onDestroy can cancel the
     * running timer.
     */
    private CountDownTimer countDownTimer;
    /**
     * Built on the thread that creates the activity, so every posted runnable runs on that thread
     * and can show toasts and start activities; onDestroy clears all of them at once.
     */
    private final Handler handler = new Handler();
    /**
     * Starts false to match the masked password field and flips after each press of
     * buttonTogglePassword.
     */
    private boolean isPasswordVisible = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Must come before initzhu, which dereferences every view found here.
        initView();
        initzhu();


    }

    private void initView() {
        registerText = findViewById(R.id.register_text);
        registerNameLy = findViewById(R.id.register_name_ly);
        registerNameText = findViewById(R.id.register_name_text);
        registerNameEdittext = findViewById(R.id.register_name_edittext);
        registerPhoneLy = findViewById(R.id.register_phone_ly);
        registerPhoneText = findViewById(R.id.register_phone_text);
        registerPhoneEdittext = findViewById(R.id.register_phone_edittext);
        registerPwdLy = findViewById(R.id.register_pwd_ly);
        registerPwdText = findViewById(R.id.register_pwd_text);
        registerPwdEdittext = findViewById(R.id.register_pwd_edittext);
        registerPwdsLy = findViewById(R.id.register_pwds_ly);
        registerPwdsText = findViewById(R.id.register_pwds_text);
        registerPwdsEdittext = findViewById(R.id.register_pwds_edittext);
        registerYzmLy = findViewById(R.id.register_yzm_ly);
        registerYzmText = findViewById(R.id.register_yzm_text);
        registerYzmEdittext = findViewById(R.id.register_yzm_edittext);
        registerYzmHuoqv = findViewById(R.id.register_yzm_huoqv);
        registerYqmLy = findViewById(R.id.register_yqm_ly);
        registerYqmText = findViewById(R.id.register_yqm_text);
        registerYqmEdittext = findViewById(R.id.register_yqm_edittext);
        registerZhuc = findViewById(R.id.register_zhuc);
        loginDenglu = findViewById(R.id.login_denglu);
        buttonTogglePassword = findViewById(R.id.buttonTogglePasswordregis);
        checkBox1 = findViewById(R.id.check_box_1);
    }

    private void initzhu() {
        // Resource id 0 clears each EditText's default background.
        registerNameEdittext.setBackgroundResource(0);
        registerPhoneEdittext.setBackgroundResource(0);
        registerPwdEdittext.setBackgroundResource(0);
        registerPwdsEdittext.setBackgroundResource(0);
        registerYzmEdittext.setBackgroundResource(0);
        registerYqmEdittext.setBackgroundResource(0);
//获取验证码
        registerYzmHuoqv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked, so any non-blank text is sent, and the countdown
                // starts right after the call regardless of how the request turns out.
                String phone = registerPhoneEdittext.getText().toString().trim();
                if (phone.isEmpty()) {
                    Toast.makeText(RegisterActivity.this, "请输入手机来获取验证码", Toast.LENGTH_SHORT).show();
                } else {
                    HttpsUtiles.httpPostDuanxin(RegisterActivity.this, phone);
                    startCountDown();  // 调用方法开始倒计时
                }
            }
        });


        //注册
        registerZhuc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation field is not read here; it is compared below, and only once the
                // password has passed the format check.
                String name = registerNameEdittext.getText().toString().trim();
                String phone = registerPhoneEdittext.getText().toString().trim();
                String password = registerPwdEdittext.getText().toString().trim();
                String yzm = registerYzmEdittext.getText().toString().trim();
                String yqm = registerYqmEdittext.getText().toString().trim();


                // The checks run in order: agreement, required fields (yqm is optional), password
                // format, then matching confirmation. The first one that fails shows its toast and
                // nothing is sent.
                if (!checkBox1.isChecked()) {
                    // 如果复选框未被选中，则提示用户并阻止注册
                    Toast.makeText(getApplicationContext(), "请先同意用户协议", Toast.LENGTH_SHORT).show();
                } else if (name.isEmpty() || phone.isEmpty() || password.isEmpty() || yzm.isEmpty()) {
                    Toast.makeText(RegisterActivity.this, "请填写注册信息", Toast.LENGTH_SHORT).show();
                } else if (!isPasswordValid(password)) {
                    Toast.makeText(RegisterActivity.this, "密码必须包含英文和数字，长度为8-16位", Toast.LENGTH_SHORT).show(); // 检查密码是否至少包含英文，数字，且长度为8到16位
                } else if (!password.equals(registerPwdsEdittext.getText().toString().trim())) {
                    Toast.makeText(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
                } else {
                    // 清除上次注册留下的结果，1秒后读到的只能是本次的
                    getSharedPreferences("RegisterCodes", Context.MODE_PRIVATE).edit().remove("regcodes").apply();


                    // Both branches send the same arguments when yqm is empty, since the empty
                    // string goes in as the invitation argument.
                    if (yqm.isEmpty()) { // 检查邀请码是否为空

                        Log.i("httpuu", "onClick: " + "name" + name + "phone" + phone + "yzm" + yzm + "yqm" + yqm);
                        HttpsUtiles.httpPostRegister(RegisterActivity.this, name, password, phone, "", yzm);
                    } else {
                        // 处理注册逻辑，可以使用name、phone、password、yzm、yqm等参数
                        Log.i("httpuu", "onClick: " + "name" + name + "phone" + phone + "yzm" + yzm + "yqm" + yqm);
                        HttpsUtiles.httpPostRegister(RegisterActivity.this, name, password, phone, yqm, yzm);
                    }
                    // The outcome is read from preferences, not returned by the call. If nothing
                    // is stored under "regcodes" when this runs, the default "2000" is read, which
                    // is not "200", so the failure toast shows.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            // 获取存储的regcode值
                            SharedPreferences sharedPreferences = getSharedPreferences("RegisterCodes", Context.MODE_PRIVATE);
                            String regcode = sharedPreferences.getString("regcodes", "2000");
                            if (regcode.equals("200")) {
                                Toast.makeText(RegisterActivity.this, "注册成功，3秒后自动跳转登陆页面", Toast.LENGTH_SHORT).show();

                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                        // The phone number travels as the user name, and the
                                        // password is the trimmed text that passed validation.
                                        intent.putExtra("regusername", phone);
                                        intent.putExtra("regpassword", password);
                                        startActivity(intent);
                                        // Finishing removes the registration screen, so Back from
                                        // the login screen does not return here.
                                        finish();
                                    }
                                }, 3000);
                            } else {
                                Toast.makeText(RegisterActivity.this, "注册失败,请核对手机号，密码，是否注册过，验证码是否正确", Toast.LENGTH_SHORT).show();
                            }

                        }
                    }, 1000);
                }

            }
        });

        //点击登录
        loginDenglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the success path, this opens the login screen without any extras.
                Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        });


        buttonTogglePassword.setOnClickListener(v -> {
            // On the first press the flag is false, so the else branch shows the password in plain
            // text and the open-eye icon; the next press masks it again.
            if (isPasswordVisible) {
                registerPwdEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                buttonTogglePassword.setImageResource(R.drawable.ic_visibility_off); // 设置关闭眼睛图标
            } else {
                registerPwdEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                buttonTogglePassword.setImageResource(R.drawable.ic_visibility); // 设置眼睛图标
            }
            isPasswordVisible = !isPasswordVisible;
            // Puts the cursor back at the end of the text after the transformation method is
            // swapped.
            registerPwdEdittext.setSelection(registerPwdEdittext.getText().length());
        });


    }

    /**
     * The lookaheads require at least one letter and one digit, and the character class allows
     * only ASCII letters and digits, 8 to 16 of them. For example, "abc12345" passes, "abcdefgh"
     * fails for lack of a digit, and "abc_1234" fails on the underscore.
     */
    private boolean isPasswordValid(String password) {
        return password.matches("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d]{8,16}$");
    }

    private void startCountDown() {
        // 禁用按钮，防止在倒计时期间多次点击
        registerYzmHuoqv.setClickable(false);

        // 创建倒计时（60秒，每秒触发onTick）
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // 更新按钮文本为倒计时剩余秒数
                registerYzmHuoqv.setText(millisUntilFinished / 1000 + "秒后重新获取");
            }

            @Override
            public void onFinish() {
                // 倒计时结束后，恢复按钮状态
                registerYzmHuoqv.setText("获取验证码");
                // Re-enables the button only after the full 60 seconds, so the next request cannot
                // start a second timer while this one runs.
                registerYzmHuoqv.setClickable(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 在Activity销毁时取消倒计时
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // 离开后不再检查结果，也不再打开登录页
        handler.removeCallbacksAndMessages(null);
    }
}
