/*
 * Robolectric tests for stock search, the watch list on the market tab of MainActivity, and the
 * editor that reorders and deletes entries, all against the test server. next asserts which
 * activity was started and returns its intent, so the test can build that screen itself. settle
 * runs short bursts of main-thread work between UI steps. The second test seeds the option table
 * directly, finds the list through MarketFragment's child fragment, checks after each edit that
 * the database order matches what was done, and holds a refresh round on the AppPreference monitor
 * across a pause and resume.
 */
package com.caldalor.activity.market;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.RealTabHost;
import com.caldalor.TestSupport;
import com.caldalor.activity.LoginActivity;
import com.caldalor.activity.MainActivity;
import com.caldalor.config.AppSetting;
import com.caldalor.dao.OptionDao;
import com.caldalor.entity.Product;
import com.caldalor.entity.stock.Fmstock;
import com.caldalor.fragment.MarketFragment;
import com.caldalor.fragment.market.OptionalFragment;
import com.caldalor.views.AppTabHost;
import com.caldalor.views.drag.DragSortListView;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Search and add a stock; the watch list on tab 4 with live prices; its editor's reorder and delete. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class WatchListTest {

    @BeforeClass
    public static void server() throws Exception {
        // Starts the server once for the class, before any search or price load.
        TestSupport.startServer();
    }

    private static Intent next(Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the expected and actual class names if a different screen was started.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs what is due on the main thread within 100 ms: list layouts and dialog clicks. */
    private static void settle() {
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static String code(ListView list, int position) {
        // Only valid for data rows, because the cast fails on a row that holds no Product.
        return ((Product) list.getItemAtPosition(position)).getCode();
    }

    /** Typing a code or pinyin initials lists the stock; "+" adds it; a row opens its detail. */
    @Test
    public void searchFindsAndAdds() throws Exception {
        final StockSearchActivity search = Robolectric.buildActivity(StockSearchActivity.class).setup().get();
        final ListView list = (ListView) search.findViewById(R.id.listview);
        ((TextView) search.findViewById(R.id.edit_search)).setText("600519");
        // Each text change starts a new search, so the test waits until the single expected hit
        // replaces the earlier results.
        TestSupport.waitUntil(() -> list.getCount() == 1);
        assertEquals("贵州茅台", ((Fmstock) list.getItemAtPosition(0)).getName());
        ((TextView) search.findViewById(R.id.edit_search)).setText("zsyh");
        TestSupport.waitUntil(() -> list.getCount() == 1 && "sh600036".equals(((Fmstock) list.getItemAtPosition(0)).getCode()));
        // Builds a fresh row view from the adapter and taps its "+" icon, which writes the stock
        // to the option table.
        list.getAdapter().getView(0, null, list).findViewById(R.id.ic_add).performClick();
        assertEquals("招商银行", new OptionDao(search).queryOptionByCode("sh600036").getName());
        // A null view is passed, so the click handler uses only the position.
        list.performItemClick(null, 0, 0);
        assertEquals("sh600036", ((Product) next(search, ProductDetailActivity.class).getSerializableExtra("object")).getCode());
    }

    /** Live prices, the footer, then drag a row and delete the checked ones: the order holds through a refresh. */
    @Test
    public void watchListEditPersistsAndSurvivesRefresh() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        AppSetting.getInstance(app).setRefreshTime234G(5);
        final OptionDao dao = new OptionDao(app);
        List<Product> seed = new ArrayList<>();
        // Only codes are set. The names and prices shown later come from the refresh.
        for (String c : Arrays.asList("sh600000", "sz000001", "sz300750", "sh601318")) {
            Product p = new Product();
            p.setCode(c);
            seed.add(p);
        }
        // updateDrag stores the seed in list order, and the list shows them in that order.
        dao.updateDrag(seed);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ((AppTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
        // The tab at index 3 holds the fragment tagged "4".
        MarketFragment market = (MarketFragment) ((AppTabHost) main.findViewById(android.R.id.tabhost)).getFragmentByTag("4");
        Fragment fragment = market.getChildFragmentManager().findFragmentByTag("optional");
        View optional = fragment.getView();
        final ListView list = ((PullToRefreshListView) optional.findViewById(R.id.pull_refresh_list)).getRefreshableView();
        // Five rows means four stocks and a footer. The wait ends only once the fourth stock has
        // its price.
        TestSupport.waitUntil(() -> list.getCount() == 5 && ((Product) list.getItemAtPosition(3)).getPrice() != null);
        assertEquals("浦发银行", ((Product) list.getItemAtPosition(0)).getName());
        list.performItemClick(null, 3, 0);
        assertEquals("sh601318", ((Product) next(main, ProductDetailActivity.class).getSerializableExtra("object")).getCode());
        // Position 4 is the footer. A real row view is passed here, and the tap opens the login
        // screen.
        list.performItemClick(list.getAdapter().getView(4, null, list), 4, 0);
        next(main, LoginActivity.class);

        market.btn_right.performClick();
        EditOptionalActivity edit = Robolectric.buildActivity(EditOptionalActivity.class,
                next(main, EditOptionalActivity.class)).setup().get();
        settle();
        DragSortListView drag = (DragSortListView) edit.findViewById(R.id.drag_list_view);
        // A long click on row 0 starts the drag. Moving to 5 px inside row 2 and releasing drops
        // sh600000 at index 2, giving the order checked next.
        drag.getOnItemLongClickListener().onItemLongClick(drag, drag.getChildAt(0), 0, 0);
        float y = drag.getChildAt(2).getTop() + 5;
        drag.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        drag.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals(Arrays.asList("sz000001", "sz300750", "sh600000", "sh601318"), codes(dao.queryAllUserOptions()));

        TextView deleteNum = (TextView) edit.findViewById(R.id.delete_number);
        // The left button selects all four entries. The three checkbox taps then uncheck rows 0 to
        // 2, so only sh601318 is deleted after the dialog is confirmed, and selecting all again
        // counts 3.
        edit.findViewById(R.id.linearlayot).performClick();
        assertEquals("删除(4)", deleteNum.getText().toString());
        settle();
        for (int i = 0; i < 3; i++) {
            drag.getChildAt(i).findViewById(R.id.cb_edit_optional).performClick();
        }
        edit.findViewById(R.id.linearlayot_right).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        edit.findViewById(R.id.linearlayot).performClick();
        assertEquals("删除(3)", deleteNum.getText().toString());

        Product added = new Product();
        added.setCode("sz000858");
        // Added straight to the database, so it can only appear through a reload, at the end of
        // the list.
        dao.addOrUpdate(added);
        synchronized (AppPreference.class) { // a round of the trading-hours loop, held at its read of the login, spans the pause
            // startThread is private and is called by reflection. The round stays held on the
            // monitor while the activity pauses and resumes.
            ReflectionHelpers.callInstanceMethod(fragment, "startThread", ClassParameter.from(int.class, OptionalFragment.MSG_REFRESH_REPEAT));
            controller.pause().resume();
        }
        TestSupport.waitUntil(() -> list.getCount() == 5 && ((Product) list.getItemAtPosition(3)).getPrice() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            shown.add(code(list, i));
        }
        // The dragged order survives the reload, and the new code is appended after it.
        assertEquals(Arrays.asList("sz000001", "sz300750", "sh600000", "sz000858"), shown);
        final Handler handler = ReflectionHelpers.getField(fragment, "handler");
        TestSupport.waitUntil(() -> handler.hasMessages(OptionalFragment.MSG_REFRESH_REPEAT));
        // The first item is kept by reference, because a reload puts new Product objects in the
        // list while an idle list keeps the same one.
        Object first = list.getItemAtPosition(0);
        // Runs 6 seconds, which is longer than the 5-second interval, so a live loop would have
        // reloaded once.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        // the held round goes no further: only the loop that the resume starts in trading hours reloads the list
        assertEquals(AppSetting.getInstance(app).isInRefreshTime(), first != list.getItemAtPosition(0));
    }

    private static List<String> codes(List<Product> products) {
        // Keeps the order of the input, so assertEquals against a list checks the order too.
        List<String> codes = new ArrayList<>();
        for (Product p : products) {
            codes.add(p.getCode());
        }
        return codes;
    }
}
