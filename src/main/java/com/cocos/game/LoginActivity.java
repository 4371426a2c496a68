/*
 * Login screen. On first launch it overlays an agreement panel with a WebView until the user
 * agrees, and it fills the inputs from the credentials saved in LoginPrefs. A submit goes through
 * HttpsUtiles.httpPostLogin, which returns nothing. The screen therefore clears
 * LoginCodes/Logcodes, waits one second, and proceeds only if the stored value is "200". On
 * success it opens AppActivity when AuthManager reports verification done, otherwise
 * ShimingActivity.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mlwzapp.btjy.R;

public class LoginActivity extends Activity {
    private ConstraintLayout loginCon;
    private TextView loginText;
    private LinearLayout loginPhoneLy;
    private TextView loginPhoneText;
    private EditText loginPhoneEdittext;
    private RelativeLayout passwordLy;
    private TextView passwordText;
    private EditText passwordEdittext;
    private ImageView buttonTogglePassword;
    private LinearLayout loginDunaxuan;
    private CheckBox checkBox1;
    private TextView loginYs;
    private TextView loginFuwu;
    private TextView loginDenglu;


    private TextView ysText;
    private TextView ysJvjiue;
    private TextView tongyi;
    private WebView ysWeb;
    private TextView loginZhucss;
    private LinearLayout loginZhuc;
    /**
     * false means the password is masked. The toggle flips this after switching the
     * transformation.
     */
    private boolean isPasswordVisible = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView must run first, because zhuView uses the views and calls loadCredentials.
        initView();
        zhuView();

        // 从 Intent 中获取数据
        Intent intent = getIntent();
        // The extras are applied after zhuView has loaded the saved credentials, so they override
        // them.
        String regusername = intent.getStringExtra("regusername");
        String regpassword = intent.getStringExtra("regpassword");
        Log.i("TAGsssss", "zhuView: " + regusername);
        // 检查是否有数据，并在 UI 上显示
        if (regusername != null) {
            loginPhoneEdittext.setText(regusername);
            // Persisting the extras means the next launch restores them through loadCredentials.
            saveCredentials(regusername, regpassword);
        }
        if (regpassword != null) {
            passwordEdittext.setText(regpassword);
        }
    }
    private void initView(){
        loginText = findViewById(R.id.login_text);
        loginPhoneLy = findViewById(R.id.login_phone_ly);
        loginPhoneText = findViewById(R.id.login_phone_text);
        loginPhoneEdittext = findViewById(R.id.login_phone_edittext);
        passwordLy = findViewById(R.id.password_ly);
        passwordText = findViewById(R.id.password_text);
        passwordEdittext = findViewById(R.id.password_edittext);
        loginDunaxuan = findViewById(R.id.login_dunaxuan);
        checkBox1 = findViewById(R.id.check_box_1);
        loginYs = findViewById(R.id.login_ys);
        loginFuwu = findViewById(R.id.login_fuwu);
        loginDenglu = findViewById(R.id.login_denglu);
        loginZhuc = findViewById(R.id.login_zhuc);
        loginZhucss = findViewById(R.id.login_zhucss);
        buttonTogglePassword = findViewById(R.id.buttonTogglePassword);
        loginCon = findViewById(R.id.login_con);
        ysText = findViewById(R.id.ys_text);
        ysWeb = findViewById(R.id.ys_web);
        ysJvjiue = findViewById(R.id.ys_jvjiue);
        tongyi = findViewById(R.id.tongyi);
    }
    /**
     * Wires up all of the screen's behaviour. sharedPref is captured by the agree handler below.
     */
    private void zhuView(){
        // 获取 SharedPreferences 实例，文件名为 "AppPreferences"，模式为 MODE_PRIVATE
        SharedPreferences sharedPref = getSharedPreferences("AppPreferences", Context.MODE_PRIVATE);

        // 获取 "isLoggedIn" 的值，如果该值不存在，则默认为 false
        boolean isLoggedIn = sharedPref.getBoolean("isLoggedIn", false);

        // 获取一个标志位 "isFirstRun"，表示是否是第一次运行
        boolean isFirstRun = sharedPref.getBoolean("isFirstRun", true);

        // 判断是否是第一次运行且尚未同意协议
        if (!isLoggedIn && isFirstRun) {
            // 如果是第一次运行且尚未同意协议，显示协议页
            loginCon.setVisibility(View.VISIBLE);
        } else {
            // 如果不是第一次运行或者已经同意协议，不显示协议页
            loginCon.setVisibility(View.GONE);
        }
        // 确保 loginPhoneEdittext/passwordEdittext 已经被初始化了
           loadCredentials();

        // Opens the page through ACTION_VIEW. startActivity throws ActivityNotFoundException if no
        // installed app can handle it.
        loginYs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建一个 Intent，设置要跳转的 URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10:23064/privacy"));

                // 启动 Intent
                startActivity(intent);
            }
        });
        // 设置协议页按钮点击事件
        loginFuwu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 创建一个Intent对象，指定要打开的URL
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://203.0.113.10:24064/service"));
                // 启动Intent，打开URL
                startActivity(intent);
            }
        });

        loginZhucss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                // Finishing takes login off the back stack, so Back from registration does not
                // return here.
                finish();
            }
        });


        loginDenglu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox gates everything, including saving the entered phone and
                // credentials.
                if (!checkBox1.isChecked()) {
                    // 未同意
                    Toast.makeText(getApplicationContext(), "请先同意用户协议", Toast.LENGTH_SHORT).show();
                } else {
                    // 已同意------
                    //网络请求登录信息，获取是否成功
                    SharedPreferences prefs = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
                    // The trimmed values are saved before the empty check, so even blank input
                    // overwrites MyPrefs and LoginPrefs.
                    String loginphone = loginPhoneEdittext.getText().toString().trim();
                    String loginpassword = passwordEdittext.getText().toString().trim();
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("phone", loginphone);
                    editor.apply();
                    Log.i("TAG", "zhuView: -------" + loginphone);
                    saveCredentials(loginphone,loginpassword);
                    if (loginphone.isEmpty()||loginpassword.isEmpty()){
                        // 空
                        Toast.makeText(getApplicationContext(), "请输入账号和密码", Toast.LENGTH_SHORT).show();
                    }else {
                        // 清除上次登录留下的结果，1秒后读到的只能是本次的
                        getSharedPreferences("LoginCodes", Context.MODE_PRIVATE).edit().remove("Logcodes").apply();
                        // Returns at once; HttpsUtiles stores the reply code from a background
                        // thread.
                        HttpsUtiles.httpPostLogin(LoginActivity.this, loginphone, loginpassword);
                        // 使用Handler延迟一定时间后检查SharedPreferences
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 获取SharedPreferences
                                SharedPreferences prefs = getSharedPreferences("LoginCodes", Context.MODE_PRIVATE);
                                // The default 2000 never equals "200", so a missing reply counts
                                // as failure. For example, a stored "401" and an absent key both
                                // show the failure toast after the one-second wait.
                                String loginCode = prefs.getString("Logcodes", "2000");
                                Log.i("httpuu", "run: "+loginCode);
                                // 检查值
                                if ( loginCode.equals("200")) {
                                    // 检查成功
                                    checkFirstTimeAndNavigate();
                                } else {
                                    // 检查失败，弹出提示
                                    Toast.makeText(getApplicationContext(), "登录失败，请核对账号密码", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }, 1000L); // 延迟1秒（1000毫秒）

                    }

                }

            }
        });

        // 消除EditText选中时的线框
        loginPhoneEdittext.setBackgroundResource(0);
        passwordEdittext.setBackgroundResource(0);

        // Each click swaps the masking, updates the icon and then flips the flag, so the flag
        // always describes the state just applied.
        buttonTogglePassword.setOnClickListener(view -> {
            if (isPasswordVisible) {
                passwordEdittext.setTransformationMethod(PasswordTransformationMethod.getInstance());
                buttonTogglePassword.setImageResource(R.drawable.ic_visibility_off);
            } else {
                passwordEdittext.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                buttonTogglePassword.setImageResource(R.drawable.ic_visibility);
            }
            isPasswordVisible = !isPasswordVisible;
            // Puts the cursor back at the end of the text after the transformation is swapped.
            passwordEdittext.setSelection(passwordEdittext.getText().length());
        });

        // The agreement page loads on every launch, whether or not the overlay is visible.
        ysWeb.getSettings().setJavaScriptEnabled(true); // 启用 JavaScript
        ysWeb.loadUrl("http://203.0.113.10:23064/privacy"); // 加载网页

        ysJvjiue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining only finishes the activity and writes no flags.
                finish();
            }
        });

        tongyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 同意后才记录，拒绝的下次启动仍显示协议页
                SharedPreferences.Editor editor = sharedPref.edit();
                // In this file isLoggedIn records agreement, not a login. zhuView hides the
                // overlay when this flag is true or isFirstRun is false.
                editor.putBoolean("isLoggedIn", true);
                editor.putBoolean("isFirstRun", false); // 更新标志位，标记已经运行过
                editor.apply();
                loginCon.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Both branches finish the login screen, so Back from the next screen does not return to it.
     */
    private void checkFirstTimeAndNavigate() {
        // 检查用户是否已经实名认证
        if (AuthManager.isAuthenticated(this)) {
            Intent intent = new Intent(LoginActivity.this, AppActivity.class);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(LoginActivity.this, ShimingActivity.class);
            startActivity(intent);
            finish();
        }
    }

    // 存储用户名和密码
    private void saveCredentials(String username, String password) {
        // Written on each submit and from the launch extras. loadCredentials reads the same two
        // keys.
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("username", username);
        editor.putString("password", password);
        editor.apply();
    }

    // 加载用户名和密码
    private void loadCredentials() {
        SharedPreferences sharedPreferences = getSharedPreferences("LoginPrefs", MODE_PRIVATE);
          // The empty defaults leave both inputs blank when nothing has been saved yet.
          String savedUsername = sharedPreferences.getString("username", "");
          String savedPassword = sharedPreferences.getString("password", "");
        loginPhoneEdittext.setText(savedUsername);
        passwordEdittext.setText(savedPassword);
    }



}
