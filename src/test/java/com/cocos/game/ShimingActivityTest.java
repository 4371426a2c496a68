/*
 * Checks ShimingActivity's notice, which shows at start and is hidden by its button, and that
 * submitting an empty name and ID number gives a toast instead of a request.
 */
package com.cocos.game;

import static com.cocos.game.LoginActivityTest.click;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.mlwzapp.btjy.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShimingActivityTest {

    @Test
    public void noticeClosesAndAnEmptyFormIsRefused() {
        Activity activity = Robolectric.setupActivity(ShimingActivity.class);
        View notice = activity.findViewById(R.id.fangchengnmi_lin);
        assertEquals(View.VISIBLE, notice.getVisibility());
        click(activity, R.id.fangchengmihaode);
        assertEquals(View.GONE, notice.getVisibility());

        click(activity, R.id.shiming_renzheng);
        assertEquals("请输入姓名和身份证号", ShadowToast.getTextOfLatestToast());
    }
}
