/*
 * Opens MainActivity's fourth tab, switches its market fragment to the stock page and follows its
 * links into the ranking and sector screens, building each one from the Intent the previous screen
 * started. openStockTab waits until the group adapter has rows and checkMap holds three entries,
 * which the tests take as the page having loaded. group finds a group's adapter position by its
 * type code, list waits for a ranking list to reach a given row count, and rate reads a row's
 * change rate as a number.
 */
package com.caldalor.fragment.market;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.RealTabHost;
import com.caldalor.TestSupport;
import com.caldalor.activity.MainActivity;
import com.caldalor.activity.MainActivityTest;
import com.caldalor.activity.market.AreaRanklistActivity;
import com.caldalor.activity.market.ProductDetailActivity;
import com.caldalor.activity.market.StockRanklistActivity;
import com.caldalor.entity.Product;
import com.caldalor.fragment.MarketFragment;
import com.caldalor.views.AppTabHost;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tab 4, 行情: groups from the app's start, a ranking list paged, a sector drilled down to its stocks. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class MarketTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    // Set by openStockTab, so that next can read what the stock tab started.
    private MainActivity main;

    private StockFragment openStockTab() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTabHost host = (AppTabHost) main.findViewById(android.R.id.tabhost);
        // Index 3 selects the tab whose fragment is tagged "4".
        host.setCurrentTab(3);
        MarketFragment market = (MarketFragment) host.getFragmentByTag("4");
        market.getView().findViewById(R.id.rb_stock).performClick();
        final StockFragment stock = (StockFragment) market.getChildFragmentManager().findFragmentByTag("stock");
        // Advances the main looper's clock by one second so delayed posts run before the polling
        // starts.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TestSupport.waitUntil(() -> stock.adapter.getCount() > 0 && stock.checkMap.size() == 3);
        return stock;
    }

    private Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static ListView list(Activity a, final int count) throws Exception {
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A negative count means any rows beyond the header, e.g. list(area, -1) waits for at
        // least one sector after it.
        TestSupport.waitUntil(() -> count < 0 ? list.getCount() > 1 : list.getCount() == count);
        return list;
    }

    private static double rate(ListView list, int position) {
        return Double.parseDouble(((Product) list.getItemAtPosition(position)).getChangeRate());
    }

    private static int group(StockFragment stock, String typeCode) {
        for (int i = 0; i < stock.adapter.getCount(); i++) {
            if (typeCode.equals(stock.adapter.getItem(i).getTypeCode())) {
                return i;
            }
        }
        // Fails the test outright when no group has the type code.
        throw new AssertionError("no group " + typeCode);
    }

    /** Index header and groups; "more" on 涨幅榜 pages 20 by 20, best first; a row opens the detail. */
    @Test
    public void rankingListPages() throws Exception {
        StockFragment stock = openStockTab();
        LinearLayout first = (LinearLayout) stock.headView.findViewById(R.id.pro_01);
        assertEquals("上证指数", ((TextView) first.getChildAt(0)).getText().toString());
        int up = group(stock, "up");
        assertEquals("涨幅榜", stock.adapter.getItem(up).getName());
        // The row after the group header is a stock, whose code starts with s.
        assertTrue(stock.adapter.getItem(up + 1).getCode().startsWith("s"));
        // The sector group holds six sectors.
        assertEquals(6, stock.adapter.getItem(group(stock, "trade")).getList().size());

        stock.adapter.getView(up, null, stock.listView).findViewById(R.id.ll_more).performClick();
        StockRanklistActivity rank = Robolectric.buildActivity(StockRanklistActivity.class,
                next(main, StockRanklistActivity.class)).setup().get();
        // One header row plus a first page of 20 stocks.
        ListView list = list(rank, 1 + 20);
        assertEquals(1, list.getHeaderViewsCount());
        // a pull-up that fails (the server is down for it) leaves the next one the same page
        MainActivityTest.get("http://127.0.0.1:" + TestSupport.PORT + "/stub/fail?path=updownlist.php");
        rank.onPullUpToRefresh(null);
        CountDownLatch failed = new CountDownLatch(1);
        AsyncTask.execute(failed::countDown); // after the failed load, on the tasks' one thread
        // Waiting on the latch and then idling the main looper lets the failed load's result be
        // handled before the retry.
        failed.await();
        ShadowLooper.idleMainLooper();
        rank.onPullUpToRefresh(null);
        list = list(rank, 1 + 21);
        // Starts at 2 so each stock is compared with the one above it, the header at 0 left out;
        // rates must never rise down the list, e.g. 9.98 above 9.50.
        for (int i = 2; i < list.getCount(); i++) {
            assertTrue(rate(list, i - 1) >= rate(list, i));
        }
        // Position 1 is the first stock, since position 0 is the header.
        list.performItemClick(null, 1, 0);
        Product opened = (Product) next(rank, ProductDetailActivity.class).getSerializableExtra("object");
        assertEquals(((Product) list.getItemAtPosition(1)).getCode(), opened.getCode());
    }

    /** A sector slot and 行业板块's "more" → its sectors → a sector → its stocks, the sector's figures from them. */
    @Test
    public void sectorOpensItsStocks() throws Exception {
        StockFragment stock = openStockTab();
        int trade = group(stock, "trade");
        Product best = stock.adapter.getItem(trade).getList().get(0);
        View row = stock.adapter.getView(trade, null, stock.listView);
        // the row bound again after a group of two sectors shows all six slots
        Product group = stock.adapter.getItem(trade);
        List<Product> six = group.getList();
        // Binding the same row view with two sectors and then with six checks that slots hidden
        // for the short list are shown again.
        group.setList(six.subList(0, 2));
        stock.adapter.getView(trade, row, stock.listView);
        group.setList(six);
        stock.adapter.getView(trade, row, stock.listView);
        assertEquals(View.VISIBLE, row.findViewById(R.id.head02_pro_03).getVisibility());
        row.findViewById(R.id.head02_pro_01).performClick();
        // The first slot holds the best sector, and its id is sent as the typeCode.
        assertEquals(best.getId(), next(main, StockRanklistActivity.class).getStringExtra("typeCode"));
        row.findViewById(R.id.ll_more).performClick();

        AreaRanklistActivity area = Robolectric.buildActivity(AreaRanklistActivity.class,
                next(main, AreaRanklistActivity.class)).setup().get();
        ListView sectors = list(area, -1);
        // The best sector is expected at position 2 of the sector list.
        Product sector = (Product) sectors.getItemAtPosition(2);
        assertEquals(best.getId(), sector.getId());
        sectors.performItemClick(null, 2, 0);
        Intent intent = next(area, StockRanklistActivity.class);
        assertEquals(sector.getTitle(), intent.getStringExtra("name"));

        StockRanklistActivity rank = Robolectric.buildActivity(StockRanklistActivity.class, intent).setup().get();
        ListView stocks = list(rank, -1);
        assertEquals(sector.getName(), ((Product) stocks.getItemAtPosition(1)).getName());
        double sum = 0;
        for (int i = 1; i < stocks.getCount(); i++) {
            sum += rate(stocks, i);
        }
        // The sector's rate must equal the mean of its stocks' rates within 0.011, e.g. 1.00, 2.00
        // and 3.01 average 2.0033; the loop starts at 1 and divides by count - 1 to leave out the
        // header.
        assertEquals(Double.parseDouble(sector.getRate()), sum / (stocks.getCount() - 1), 0.011);
    }
}
