/*
 * Robolectric tests that open the stock and index detail screens against the test server, which
 * starts once per class, and compare what the screens show with the same server's JSON fetched
 * directly through api. open builds the activity from a Product extra. Because each load runs in
 * the background, every test polls with TestSupport.waitUntil until the expected text or chart
 * size appears. text, book and points read labels and reflected chart lists, so the asserts need
 * no knowledge of the adapters. Later tests follow the chart tabs, the landscape screen and the
 * result it sends back, the watch-list toggle, and pausing while a request is held on the
 * AppPreference monitor.
 */
package com.caldalor.activity.market;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.TestSupport;
import com.caldalor.config.AppSetting;
import com.caldalor.dao.OptionDao;
import com.caldalor.entity.Product;
import com.caldalor.entity.StockMoneyFlow;
import com.caldalor.kchart.chart.candle.KLineView;
import com.caldalor.kchart.entity.KCandleObj;
import com.caldalor.kchart.chart.des.DesPieChart;
import com.caldalor.kchart.chart.fiveday.FiveDaysView;
import com.caldalor.kchart.entity.KLineNormal;
import com.caldalor.kchart.entity.KLineObj;
import com.caldalor.views.ComTitleView;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The detail screen of a stock and of an index, its charts, fundamentals and the landscape chart. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProductDetailTest {

    /**
     * Runs once before any test in the class, because every screen opened here loads its data from
     * the server that TestSupport starts.
     */
    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    /** The data of a replacement-server answer, asked directly (through the proxy). */
    static Object api(String path, String code) throws Exception {
        // The code is appended without URL encoding, which is enough for plain codes such as
        // sh600000.
        try (InputStream in = new URL("http://203.0.113.10:8011/api/" + path + "?code=" + code).openStream()) {
            // The \A delimiter makes next() return the whole body as one token. Only the "data"
            // member is returned, and it can be an object or an array, so each caller casts to the
            // shape its endpoint sends. An empty body makes next() throw NoSuchElementException.
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).get("data");
        }
    }

    /** Opens the detail screen as the lists do: a Product with name and code under "object". */
    static ProductDetailActivity open(String code, String name, String type) {
        // The tests pass type null or "0" for stocks and "1" for the index, and the index test
        // then expects no five-day layout.
        Product p = new Product();
        p.setCode(code);
        p.setName(name);
        p.setType(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("object", p);
        ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class, intent);
        c.get().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // the manifest's portrait, which Robolectric does not apply
        // setup() runs create, start, resume and makes the window visible, so the screen's network
        // loads have started when this returns and callers must still wait for them.
        return c.setup().get();
    }

    static String text(Activity a, int id) {
        // Looks up from the decor view, so any view in the window is found, not only those under
        // the content frame.
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Throws NullPointerException if the id is absent and ClassCastException if it is not a
        // TextView, so callers that poll for views not yet inflated null-check first.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Price (child 1) of a row of the five-level book. */
    static String book(Activity a, int id) {
        return ((TextView) ((LinearLayout) a.findViewById(id)).getChildAt(1)).getText().toString();
    }

    /** Size of the data list the chart view holds (field of the chart base or FiveDaysView). */
    static int points(Activity a, int id, String field) {
        View v = a.findViewById(id);
        // The field is read by reflection. A missing view or an unset list counts as 0, so a
        // waitUntil poll keeps retrying instead of failing while a fragment is still attaching its
        // chart.
        List<?> list = v == null ? null : (List<?>) ReflectionHelpers.getField(v, field);
        return list == null ? 0 : list.size();
    }

    /** Draws the screen into target/detail.png. */
    static void shot(Activity a) throws Exception {
        // Runs pending main-thread work first, so the bitmap shows the latest text and layout.
        ShadowLooper.idleMainLooper();
        View root = a.getWindow().getDecorView();
        // The decor view must already be laid out, because a zero width or height makes
        // createBitmap throw.
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        // Each call overwrites the same file, and the target directory must already exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/detail.png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void stockQuoteBookAndFundamentals() throws Exception {
        final ProductDetailActivity a = open("sh600000", "浦发银行", null);
        final JSONObject q = (JSONObject) api("stockinfo.php", "sh600000");
        // The quote arrives asynchronously, so the test waits on the price before reading the
        // other labels from the same response.
        TestSupport.waitUntil(() -> q.getString("price").equals(text(a, R.id.tv_price)));
        assertEquals(q.getString("openPrice"), text(a, R.id.tv_open));
        assertEquals(q.getString("closePrice"), text(a, R.id.tv_close));
        assertEquals(q.getString("lowPrice"), text(a, R.id.tv_low));
        // The screen shows the server's peRatio string with "%" appended and circulationValue with
        // "亿" appended, without reformatting either.
        assertEquals(q.getString("peRatio") + "%", text(a, R.id.tv_peRate));
        assertEquals(q.getString("circulationValue") + "亿", text(a, R.id.tv_circulationValue));
        // volumnPrice is divided by 1e8 and shown to two decimals, so 123456789 becomes "1.23亿".
        // String.format uses the default locale.
        assertEquals(String.format("%.2f亿", q.getDouble("volumnPrice") / 1e8), text(a, R.id.tv_volumnPrice));
        double change = q.getDouble("price") - q.getDouble("closePrice");
        // The change is price minus previous close, with "+" only when it is positive. For
        // example, price 10.50 and close 10.30 give "+0.20", equal prices give "0.00", and a fall
        // keeps the minus sign that %.2f prints.
        assertEquals(String.format("%s%.2f", change > 0 ? "+" : "", change), text(a, R.id.tv_change));
        // 分时 with the five-level book
        TestSupport.waitUntil(() -> points(a, R.id.minuteView, "kCandleObjList") == 240);
        // stocknewdata answers with an array whose first element carries the sell_N and buy_N
        // fields.
        JSONObject levels = ((JSONArray) api("stocknewdata.php", "sh600000")).getJSONObject(0);
        // "--" is what the row shows until the book has been filled, so the wait ends only once
        // real prices are there.
        TestSupport.waitUntil(() -> !"--".equals(book(a, R.id.ll_sell_1)));
        assertEquals(levels.getString("sell_1"), book(a, R.id.ll_sell_1));
        assertEquals(levels.getString("buy_5"), book(a, R.id.ll_buy_5));
        // 资金 / 基本面 / 财务
        TestSupport.waitUntil(() -> a.findViewById(R.id.pieChart) != null
                && ((DesPieChart) a.findViewById(R.id.pieChart)).getData() != null);
        // The money-flow pie holds four slices.
        assertEquals(4, ((DesPieChart) a.findViewById(R.id.pieChart)).getData().size());
        // The fundamentals view may not be inflated right after the click, which is why the wait
        // below also checks for null.
        a.findViewById(R.id.tv_jibenmian).performClick();
        final JSONObject company = (JSONObject) api("stockcompany.php", "sh600000");
        TestSupport.waitUntil(() -> a.findViewById(R.id.tv_companyName) != null
                && company.getString("companyName").equals(text(a, R.id.tv_companyName)));
        // The progress bar must be hidden once the company data is shown.
        assertEquals(View.GONE, a.findViewById(R.id.appprogressbar).getVisibility());
        a.findViewById(R.id.tv_caiwu).performClick();
        final JSONObject profits = (JSONObject) api("stockprofits.php", "sh600000");
        TestSupport.waitUntil(() -> a.findViewById(R.id.tv_perEarnings) != null
                && (profits.getString("perEarnings") + "元").equals(text(a, R.id.tv_perEarnings)));
        // Earnings per share carry "元" and net profit carries "万元", each appended to the server
        // string as it is.
        assertEquals(profits.getString("netProfit") + "万元", text(a, R.id.tv_netProfit));
        // Taken last, so the image shows the finance tab with all data loaded.
        shot(a);
    }

    @Test
    public void chartTabsLoadTheirData() throws Exception {
        final ProductDetailActivity a = open("sz000001", "平安银行", null);
        TestSupport.waitUntil(() -> points(a, R.id.minuteView, "kCandleObjList") == 240);
        // Waits for the minute chart first, then switches to five days, which must hold 5 × 240 =
        // 1200 points.
        a.findViewById(R.id.tv_5d).performClick();
        TestSupport.waitUntil(() -> points(a, R.id.fiveDaysView, "timesList") == 5 * 240);
        // Each row pairs the cycle name the screen saves with the endpoint that tab loads, in the
        // same order as ids.
        String[][] tabs = {{"DAY", "stockdays.php"}, {"WEEK", "stockweeks.php"}, {"MONTH", "stockmonths.php"}};
        int[] ids = {R.id.tv_day, R.id.tv_week, R.id.tv_month};
        for (int i = 0; i < 3; i++) {
            a.findViewById(ids[i]).performClick();
            final int n = ((JSONArray) api(tabs[i][1], "sz000001")).length();
            // The K-line must hold exactly as many candles as the endpoint returns, so no candle
            // is dropped or padded.
            TestSupport.waitUntil(() -> points(a, R.id.klineView, "kCandleObjList") == n);
            // The main chart carries three overlay lines for each cycle.
            assertEquals(3, ((List<?>) ReflectionHelpers.getField(a.findViewById(R.id.klineView), "mainLineData")).size());
            assertTrue(a.findViewById(ids[i]).isSelected());
            // The chosen cycle is saved under local_cycle in the cycle_share preferences, and the
            // landscape test reads it back through this key.
            assertEquals(tabs[i][0], a.getSharedPreferences("cycle_share", Context.MODE_PRIVATE).getString("local_cycle", null));
        }
        // few month candles: the last date stands under the last candle, not at the pane's right end
        final KLineView k = (KLineView) a.findViewById(R.id.klineView);
        // After the loop the month tab is selected, so these are month candles.
        List<KCandleObj> candles = ReflectionHelpers.getField(k, "kCandleObjList");
        final String lastDate = candles.get(candles.size() - 1).getTime() + "";
        final float[] at = {-1};
        // This Canvas draws nothing and only records the x of the text equal to the last candle's
        // time. at stays -1 if that label is never drawn.
        k.draw(new Canvas(Bitmap.createBitmap(k.getWidth(), k.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                at[0] = text.equals(lastDate) ? x : at[0];
            }
        });
        // This needs fewer than 10 candles, so the check is about a sparse chart, and the label
        // must lie in the left half of the view.
        assertTrue(candles.size() < 10 && at[0] > 0 && at[0] < k.getWidth() / 2f);
    }

    @Test
    public void fiveDayLineEndsOnItsBarsAndRangeFollowsNewData() throws Exception {
        final ProductDetailActivity a = open("sz000001", "平安银行", null);
        a.findViewById(R.id.tv_5d).performClick();
        TestSupport.waitUntil(() -> points(a, R.id.fiveDaysView, "timesList") == 5 * 240);
        final FiveDaysView v = (FiveDaysView) a.findViewById(R.id.fiveDaysView);
        final float[] max = {0, 0}; // right end of the price line, of the volume bars
        // Draws the five-day view into a Canvas that only records the rightmost x of each kind of
        // line.
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                // Vertical segments (x0 == x1) count as volume bars (slot 1), segments in the
                // view's line colour count as the price line (slot 0), and every other segment is
                // ignored.
                int i = x0 == x1 ? 1 : paint.getColor() == v.getLineColor() ? 0 : -1;
                if (i >= 0) max[i] = Math.max(max[i], x1);
            }
        });
        // The comparison uses a tolerance of 0, so the price line must end at exactly the x of the
        // last bar.
        assertEquals(max[1], max[0], 0);
        // a second, narrower series whose first point lies farthest from the close sets the range alone
        double closed = v.getClosed();
        // This precondition makes the later 0.05 a real shrink: the range taken from the loaded
        // data is already above 0.05.
        assertTrue(closed > 0 && (double) ReflectionHelpers.getField(v, "uperHalfHigh") > 0.05);
        List<KCandleObj> day = new ArrayList<>();
        // The new opens lie 0.05, 0.02 and 0.01 above the close. The largest distance, 0.05, comes
        // first, and it is smaller than the old range.
        for (double d : new double[] {0.05, 0.02, 0.01}) {
            KCandleObj o = new KCandleObj();
            o.setOpen(closed + d);
            day.add(o);
        }
        v.setTimesList(day);
        // If the old range were kept and only widened, this would still read the value above 0.05.
        assertEquals(0.05, (double) ReflectionHelpers.getField(v, "uperHalfHigh"), 1e-6);
    }

    @Test
    public void addAndRemoveWatchList() throws Exception {
        // Type "0" marks a stock, and the watch-list button sits on the title's right view.
        final ProductDetailActivity a = open("sh600036", "招商银行", "0");
        ComTitleView title = (ComTitleView) a.findViewById(R.id.main_title);
        OptionDao dao = new OptionDao(a);
        // The precondition is that the code is not yet in the option table, so the first tap must
        // add it.
        assertNull(dao.queryOptionByCode("sh600036"));
        // Each tap toggles the entry in the database and flips the button label between "删除自选" and
        // "添加自选".
        title.getRightView().performClick();
        assertEquals("招商银行", dao.queryOptionByCode("sh600036").getName());
        assertEquals("删除自选", text(title, R.id.btn_right));
        title.getRightView().performClick();
        assertNull(dao.queryOptionByCode("sh600036"));
        assertEquals("添加自选", text(title, R.id.btn_right));
    }

    @Test
    public void indexShowsMoneyFlowAndNoFundamentals() throws Exception {
        // Type "1" opens the index layout, whose list shows money flow instead of the fundamentals
        // tabs.
        final ProductDetailActivity a = open("sh000001", "上证指数", "1");
        final JSONObject q = (JSONObject) api("stockinfo.php", "sh000001");
        final JSONArray flow = (JSONArray) api("stockcapital.php", "sh000001");
        final ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // The data rows (the count minus the headers) must equal the number of flow entries, so
        // the wait ends only when the list is fully filled.
        TestSupport.waitUntil(() -> list.getCount() - list.getHeaderViewsCount() == flow.length());
        assertEquals(q.getString("price"), text(a, R.id.tv_price));
        // With two header views, the first flow row is at list position 2, which the next lines
        // use.
        assertEquals(2, list.getHeaderViewsCount());
        assertEquals(flow.getJSONObject(0).getString("name"),
                ((StockMoneyFlow) list.getItemAtPosition(2)).getName());
        double net = flow.getJSONObject(0).getDouble("netamount"); // 万
        // Amounts of 1e4 万 or more in either direction switch to 亿. For example, 23456 becomes
        // "2.35亿元", -15000 becomes "-1.50亿元" and 1234.5 becomes "1234.50万元". The row view is built
        // fresh from the adapter rather than read from the screen.
        assertEquals(Math.abs(net) >= 1e4 ? String.format("%.2f亿元", net / 1e4) : String.format("%.2f万元", net),
                text(list.getAdapter().getView(2, null, list), R.id.tv_money));
        TestSupport.waitUntil(() -> points(a, R.id.minuteView, "kCandleObjList") == 240);
        // The five-day layout is hidden for an index.
        assertEquals(View.GONE, a.findViewById(R.id.fivedaslayout).getVisibility());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void chartTapOpensLandscapeAndItsTabSyncsBack() throws Exception {
        // The DAY cycle is saved before opening, so the portrait screen starts on day candles and
        // must pass "DAY" on to the landscape screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("cycle_share", Context.MODE_PRIVATE).edit().putString("local_cycle", "DAY").commit();
        final ProductDetailActivity a = open("sh600000", "浦发银行", null);
        TestSupport.waitUntil(() -> points(a, R.id.klineView, "kCandleObjList") > 0);
        // a tap on the portrait chart: the chart declines it, so the list row (header 1) opens the landscape screen
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        View row = list.getChildAt(1);
        float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        // A DOWN and an UP at the same point form a tap that the list turns into an item click.
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, x, y));
        list.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, x, y));
        // Runs one second of main-thread time so that delayed click handling and the activity
        // start take place.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The landscape screen is started for a result, which is what lets its cycle choice return
        // at the end.
        ShadowActivity.IntentForResult next = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LandProductDetailActivty.class.getName(), next.intent.getComponent().getClassName());
        assertEquals("DAY", next.intent.getStringExtra("cycle"));

        // Switches to landscape before building the activity, so that its landscape resources are
        // used.
        RuntimeEnvironment.setQualifiers("+land");
        final LandProductDetailActivty land = Robolectric.buildActivity(LandProductDetailActivty.class, next.intent).setup().get();
        TestSupport.waitUntil(() -> points(land, R.id.klineView, "kCandleObjList") > 0);
        final KLineView k = (KLineView) land.findViewById(R.id.klineView);
        // The K-line handles the DOWN, which shows the cross-line info starting with "开:". The
        // matching UP hides the layout again.
        assertTrue(k.onTouchEvent(touch(MotionEvent.ACTION_DOWN, k.getWidth() / 2f, k.getHeight() / 3f)));
        assertTrue(text(land, R.id.tv_crossinfo).startsWith("开:"));
        assertEquals(View.VISIBLE, land.findViewById(R.id.crosslineLayout02).getVisibility());
        k.onTouchEvent(touch(MotionEvent.ACTION_UP, k.getWidth() / 2f, k.getHeight() / 3f));
        assertEquals(View.GONE, land.findViewById(R.id.crosslineLayout02).getVisibility());
        // indicator switch: BOLL over the candles, MACD below; the choice is what the fragment saves
        RecyclerView types = (RecyclerView) land.findViewById(R.id.landRecycleViewType);
        // Child 2 and then child 4 of the type list are tapped. The asserts show the result: BOLL
        // on the main chart, whose first line is "UP", and MACD below.
        types.getChildAt(2).performClick();
        types.getChildAt(4).performClick();
        assertTrue(types.getChildAt(4).isSelected());
        assertEquals("UP", ((List<KLineObj>) ReflectionHelpers.getField(k, "mainLineData")).get(0).title);
        assertEquals(KLineNormal.NORMAL_MACD, (int) ReflectionHelpers.getField(k, "subNormal"));
        // The sub-chart holds one value per candle.
        assertEquals(((List<?>) ReflectionHelpers.getField(k, "kCandleObjList")).size(), ((List<?>) ReflectionHelpers.getField(k, "subList")).size());
        Bundle saved = new Bundle();
        // Calling onSaveInstanceState directly shows what the fragment would keep across
        // recreation: the top and bottom indicator types.
        land.getSupportFragmentManager().findFragmentById(R.id.fragment_container).onSaveInstanceState(saved);
        assertEquals(KLineNormal.NORMAL_BOLL, saved.getInt("toptype"));
        assertEquals(KLineNormal.NORMAL_MACD, saved.getInt("bottomtype"));
        // the minute chart's cross line: time, price and volume of the point
        land.findViewById(R.id.tv_1m).performClick();
        TestSupport.waitUntil(() -> points(land, R.id.minuteView, "kCandleObjList") == 240);
        // A DOWN on the minute chart shows its own cross-line layout, separate from the K-line's.
        land.findViewById(R.id.minuteView).onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        assertEquals(View.VISIBLE, land.findViewById(R.id.crosslineLayout).getVisibility());
        // The minute chart's cross line puts the same value in tv_open and tv_low.
        assertEquals(text(land, R.id.tv_open), text(land, R.id.tv_low));
        // Choosing the month tab in landscape and then finishing sets the result that carries the
        // cycle back.
        land.findViewById(R.id.tv_month).performClick();
        land.finish();
        Intent result = shadowOf(land).getResultIntent();
        assertEquals("MONTH", result.getStringExtra("cycle"));
        // The result is delivered to the portrait screen with the same request intent. The
        // portrait screen then selects its month tab and reloads month candles, as many as the
        // endpoint returns.
        shadowOf(a).receiveResult(next.intent, shadowOf(land).getResultCode(), result);
        assertTrue(a.findViewById(R.id.tv_month).isSelected());
        final int months = ((JSONArray) api("stockmonths.php", "sh600000")).length();
        TestSupport.waitUntil(() -> points(a, R.id.klineView, "kCandleObjList") == months);
    }

    /** Home pressed before the first quote came: back again, the chart is there; a refresh still fetching at pause goes no further. */
    @Test
    public void leftBeforeTheQuoteAndPausedMidRefresh() throws Exception {
        // Here the product comes in a "code" string extra, not a Product under "object".
        ActivityController<ProductDetailActivity> c = Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("code", "sh600000"));
        final ProductDetailActivity a = c.get();
        synchronized (AppPreference.class) { // holds each request at its read of the login (AppPreference.I)
            // The whole lifecycle down to stop runs while the test holds the monitor, so no
            // request can finish before the screen is stopped.
            c.setup().pause().saveInstanceState(new Bundle()).stop();
        }
        final JSONObject q = (JSONObject) api("stockinfo.php", "sh600000");
        // Once the monitor is released, the held quote still reaches the stopped screen's labels.
        TestSupport.waitUntil(() -> q.getString("price").equals(text(a, R.id.tv_price)));
        // Coming back must still end with a full minute chart.
        c.restart().resume();
        TestSupport.waitUntil(() -> points(a, R.id.minuteView, "kCandleObjList") == 240);

        // Sets a 5-second refresh interval, so the 6-second idle below would cover one due repeat.
        AppSetting.getInstance(a).setRefreshTime234G(5);
        synchronized (AppPreference.class) {
            a.startThread(ProductDetailActivity.MSG_REFRESH_REPEAT); // a round of the loop that runs while trading
            c.pause();
        }
        // This waits for the held round to queue its next repeat message after the pause.
        TestSupport.waitUntil(() -> a.handler.hasMessages(ProductDetailActivity.MSG_REFRESH_REPEAT));
        ((TextView) a.findViewById(R.id.tv_price)).setText("");
        // The price is blanked and 6 seconds are run, which is longer than the 5-second interval.
        // Any refresh that ran would refill the label, so the assert shows that none ran.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals("", text(a, R.id.tv_price));
    }

    @Test
    public void landscapeWithoutProductCloses() {
        // The screen is built with no extras at all, and the test passes as long as setup and
        // finish do not throw.
        Robolectric.buildActivity(LandProductDetailActivty.class).setup().get().finish();
    }

    static MotionEvent touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, with meta state 0, so each call makes a
        // standalone event. The tests never recycle these events.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }
}
