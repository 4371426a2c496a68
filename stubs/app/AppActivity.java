package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the game screen. The real AppActivity belongs to the game engine, which is not
 * part of this project and is not rebuilt; this plain screen only shows that the game was reached.
 */
public class AppActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(24);
        text.setText("游戏画面（游戏引擎的替身）");
        setContentView(text);
    }
}
