/*
 * Submits a name and ID number through HttpsUtiles.httpPostShi, then reads the result one second
 * later from the "code" entry in the "ShiMing" preferences. A value of "0" leads to an age check
 * with AgeCalculator. An adult is marked authenticated through AuthManager and sent to AppActivity
 * three seconds later, while a minor only gets a toast. Any other value, including the default
 * when nothing is stored, shows an error toast. The handler holds both delayed steps, and
 * onDestroy cancels them.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mlwzapp.btjy.R;

//实名认证
public class ShimingActivity extends Activity {

    private EditText shimingXinming;
    private EditText shimingSfz;
    private TextView shimingRenzheng;
    private LinearLayout fangchengnmiLin;
    private TextView fangchengmihaode;
    /**
     * Bound to the thread that creates the activity, so both delayed runnables can touch the UI
     * directly.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shiming);
        shimingXinming = findViewById(R.id.shiming_xinming);
        shimingSfz = findViewById(R.id.shiming_sfz);
        shimingRenzheng = findViewById(R.id.shiming_renzheng);
        fangchengnmiLin = findViewById(R.id.fangchengnmi_lin);
        fangchengmihaode = findViewById(R.id.fangchengmihaode);
        fangchengmihaode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the fangchengnmiLin layout; nothing in this file shows it again.
                fangchengnmiLin.setVisibility(View.GONE);
            }
        });

        shimingRenzheng.setOnClickListener(v -> {
            String xinming = shimingXinming.getText().toString().trim();
            String sfz = shimingSfz.getText().toString().trim();


            // The request is sent only when both fields are filled.
            if (xinming.isEmpty() || sfz.isEmpty()) {

                Toast.makeText(this, "请输入姓名和身份证号", Toast.LENGTH_SHORT).show();


            } else {
                Log.i("lance", "onCreate: 提交实名认证");
                // 清除上次认证留下的结果，1秒后读到的只能是本次的
                getSharedPreferences("ShiMing", Context.MODE_PRIVATE).edit().remove("code").apply();
                HttpsUtiles.httpPostShi(this, sfz, xinming);
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // 获取存储的认证结果
                        SharedPreferences sharedPreferences = getSharedPreferences("ShiMing", Context.MODE_PRIVATE);
                        // If nothing is stored under "code" within the second, "110" is read and
                        // the error branch runs.
                        String code = sharedPreferences.getString("code", "110");
                        if (code.equals("0")) {
                            boolean isAdult = AgeCalculator.isAdult(sfz);

                            if (isAdult) {
                                Toast.makeText(ShimingActivity.this, "成年，3秒后自动登陆", Toast.LENGTH_SHORT).show();
                                // The authenticated status is saved before the delay, so it stays
                                // set even if the activity is destroyed before AppActivity opens.
                                AuthManager.setAuthStatus(ShimingActivity.this, true); // 设置为已认证状态
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        Intent intent = new Intent(ShimingActivity.this, AppActivity.class);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, 3000);
                            } else {


                                Toast.makeText(ShimingActivity.this, "未成年", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(ShimingActivity.this, "身份证或姓名错误，请重新输入", Toast.LENGTH_SHORT).show();
                        }

                    }
                }, 1000);
            }


        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开后不再检查结果，也不再进入游戏
        handler.removeCallbacksAndMessages(null);
    }
}
