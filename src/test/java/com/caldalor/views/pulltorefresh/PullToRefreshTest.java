/*
 * Opens a StockRanklistActivity under Robolectric against the test server and waits for its first
 * load to finish and fill the list. It then sends a synthetic drag down the pull-to-refresh list
 * and checks that the list starts refreshing and later stops.
 */
package com.caldalor.views.pulltorefresh;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.caldalor.AppContext;
import com.caldalor.R;
import com.caldalor.TestSupport;
import com.caldalor.activity.market.StockRanklistActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** The refresh/complete cycle of a first-commit screen: its first load, then a pull down by finger. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    @Test
    public void pullDownRefreshesUntilTheScreenCompletes() throws Exception {
        TestSupport.startServer();
        Intent it = new Intent(AppContext.getInstance(), StockRanklistActivity.class).putExtra("typeCode", "up");
        StockRanklistActivity a = Robolectric.buildActivity(StockRanklistActivity.class, it).setup().get();
        final PullToRefreshListView list = (PullToRefreshListView) a.findViewById(R.id.pull_refresh_list);
        // The drag only counts as a fresh pull once the first refresh is over and rows exist.
        TestSupport.waitUntil(() -> !list.isPullRefreshing() && list.getRefreshableView().getCount() > 0);
        float[] ys = {100, 140, 200, 300, 400, 500};
        long t = SystemClock.uptimeMillis();
        // Seven events sharing down time t, 20 ms apart: DOWN at y=100, five MOVEs to 500, then
        // UP, reusing ys[5]=500 through Math.min.
        for (int i = 0; i <= ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, ys[Math.min(i, ys.length - 1)], 0));
        }
        // This is checked right after UP, before the reload can finish.
        assertTrue(list.isPullRefreshing());
        TestSupport.waitUntil(() -> !list.isPullRefreshing());
    }
}
