/*
 * Tests for the settings screens and feedback. open taps a row of SettingActivity, checks which
 * activity it starts and builds that activity from the same intent. The tests check that chosen
 * refresh intervals land in AppSetting and that the active network picks which interval applies.
 * They also check that the saved indicator type and parameters change the line titles in a later
 * detail screen's KLineFragment, and that feedback reaches the server's stub endpoint with the
 * saved user id.
 */
package com.caldalor.activity.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.TestSupport;
import com.caldalor.activity.MainActivityTest;
import com.caldalor.activity.market.ProductDetailActivity;
import com.caldalor.config.AppSetting;
import com.caldalor.entity.UserEntity;
import com.caldalor.fragment.market.KLineFragment;
import com.caldalor.kchart.entity.KLineObj;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

/** 设置 and its screens, and 意见反馈. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @BeforeClass
    public static void server() throws Exception {
        // Every test here either loads chart data or posts feedback, so the server starts before
        // any of them.
        TestSupport.startServer();
    }

    /** Opens the screen that a tap on the given row of SettingActivity starts. */
    private static <T extends Activity> T open(Class<T> clz, int row) {
        // A new SettingActivity is built on each call, so each screen opens from a fresh settings
        // screen.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(row).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(clz.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(clz, intent).setup().get();
    }

    @Test
    public void chosenIntervalIsWhatPollersUse() {
        KlinRefreshSetActivity refresh = open(KlinRefreshSetActivity.class, R.id.ll_kline_refresh);
        ListView list = (ListView) refresh.findViewById(R.id.listview);
        list.performItemClick(null, 4, 0);  // 2G/3G/4G: 10秒
        list.performItemClick(null, 10, 0); // Wi-Fi: 3秒
        AppSetting setting = AppSetting.getInstance(refresh);
        // The two choices are stored separately, one interval for mobile networks and one for
        // Wi-Fi.
        assertEquals(10, setting.getRefreshTime234G());
        assertEquals(3, setting.getRefreshTimeWifi());
        assertEquals(10, setting.getAppRefreshTime()); // Robolectric's network is mobile
        ConnectivityManager cm = (ConnectivityManager) refresh.getSystemService(Context.CONNECTIVITY_SERVICE);
        // After switching the active network to a connected Wi-Fi, getAppRefreshTime returns the
        // Wi-Fi interval of 3.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(3, setting.getAppRefreshTime());
        // a heading row's recycled view shows the next choice row's content again
        View heading = list.getAdapter().getView(0, null, list);
        View row = list.getAdapter().getView(1, heading, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_content).getVisibility());
    }

    @Test
    public void savedSettingsChangeWhatKLineFragmentComputes() throws Exception {
        KlinRefreshSetActivity type = open(KlinRefreshSetActivity.class, R.id.ll_kline_type);
        ((ListView) type.findViewById(R.id.listview)).performItemClick(null, 3, 0); // RSI
        KlineParamSetActivity param = open(KlineParamSetActivity.class, R.id.ll_kline_param);
        LinearLayout rows = (LinearLayout) param.findViewById(R.id.ll_params);
        ((EditText) rows.getChildAt(0).findViewById(R.id.et_value)).setText("8");  // SMA 1
        ((EditText) rows.getChildAt(10).findViewById(R.id.et_value)).setText(""); // RSI 1 keeps 6
        ((EditText) rows.getChildAt(11).findViewById(R.id.et_value)).setText("7"); // RSI 2
        ((EditText) rows.getChildAt(12).findViewById(R.id.et_value)).setText("0"); // RSI 3 keeps 24
        param.findViewById(R.id.btn_right).performClick();
        // Saving finishes the screen, so the values are stored before the detail screen reads
        // them.
        assertTrue(param.isFinishing());

        final ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent().putExtra("code", "sh600000")).setup().get();
        TestSupport.waitUntil(() -> detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container) != null);
        detail.findViewById(R.id.tv_day).performClick();
        // chart returns null until a KLineFragment with a view is attached, so the poll survives
        // the fragment swap after the tab click.
        TestSupport.waitUntil(() -> chart(detail) != null && getField(chart(detail), "subLineData") != null);
        List<KLineObj> main = getField(chart(detail), "mainLineData");
        List<KLineObj> sub = getField(chart(detail), "subLineData");
        // "MA8" follows from SMA 1 being set to 8.
        assertEquals("MA8", main.get(0).title);
        assertEquals("RSI6", sub.get(0).title);
        assertEquals("RSI7", sub.get(1).title);
        assertEquals("RSI24", sub.get(2).title);
    }

    private static Object chart(ProductDetailActivity detail) {
        Fragment f = detail.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // Returns null both for other fragment types and before the view exists, so a poll never
        // reads the field too early.
        return f instanceof KLineFragment && f.getView() != null ? getField(f, "kLineView") : null;
    }

    @Test
    public void feedbackReachesServerWithUserId() throws Exception {
        // User is an inner class, so it needs an enclosing UserEntity instance.
        UserEntity.User user = new UserEntity().new User();
        user.userId = "4711";
        // The login flag and the saved "User" object together let the screen attach userId to the
        // post.
        AppPreference.I().setLogin(true);
        AppContext.getInstance().saveObject(user, "User");
        final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        feedback.findViewById(R.id.btn_commit).performClick();
        // Empty content only shows a toast and keeps the screen open.
        assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        // nanoTime makes the text unique, so the last stored record can be matched to this
        // submission.
        String content = "feedback " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.edit_content)).setText(content);
        feedback.findViewById(R.id.btn_commit).performClick();
        TestSupport.waitUntil(feedback::isFinishing);
        // The stub returns every feedback it has stored as a JSON array, and the newest entry is
        // last.
        JSONArray all = new JSONArray(MainActivityTest.get("http://127.0.0.1:" + TestSupport.PORT + "/stub/feedback"));
        JSONObject last = all.getJSONObject(all.length() - 1);
        assertEquals(content, last.getString("content"));
        assertEquals("4711", last.getString("userId"));
    }
}
