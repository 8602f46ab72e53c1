/*
 * Drives MainActivity's tabs under Robolectric with a real tab host and checks that each content
 * screen fills from the local server. tab() builds a MainActivity on first use, switches to a tab
 * and waits until the fragment tagged with that tab's one-based index has a view. firstPage waits
 * for a pager's first article list to fill, and pullUpEnds drags that list upward by hand and
 * waits for the load to end. Clicks are followed by reading the next started Intent from the
 * shadow activity and building the target activity from it.
 */
package com.caldalor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.RealTabHost;
import com.caldalor.TestSupport;
import com.caldalor.activity.MainActivity;
import com.caldalor.activity.MessageActivity;
import com.caldalor.activity.MessageDetailActivity;
import com.caldalor.activity.TfVideoActivity;
import com.caldalor.activity.WebActivity;
import com.caldalor.activity.YanbaoActivity;
import com.caldalor.adapter.HomeItemAdapter;
import com.caldalor.entity.CategoryList;
import com.caldalor.entity.NewsItem;
import com.caldalor.entity.Product;
import com.caldalor.entity.UserEntity;
import com.caldalor.views.AppTabHost;
import com.caldalor.views.LinearListView;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;
import com.daimajia.slider.library.SliderLayout;
import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, tab 2, the message tab and the content screens they open, against stubs/server.py (a tall screen, so that
 * a pull up needs no scroll to the list's end first). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h640dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class ContentTest {
    // Created on the first tab() call of a test and reused by its later calls; JUnit 4 makes a new
    // test instance per test, so each test starts without one.
    private MainActivity main;

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T tab(int index) throws Exception {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
        }
        final AppTabHost host = (AppTabHost) main.findViewById(android.R.id.tabhost);
        // Tabs are tagged from "1", so index 0 maps to tag "1".
        final String tag = String.valueOf(index + 1);
        host.setCurrentTab(index);
        // The fragment may have no view yet when setCurrentTab returns, so both are awaited.
        TestSupport.waitUntil(() -> host.getFragmentByTag(tag) != null && host.getFragmentByTag(tag).getView() != null);
        return (T) host.getFragmentByTag(tag);
    }

    /** Waits for the first page of a pager of article lists and for its list to fill. */
    static PullToRefreshListView firstPage(final ViewPager pager) throws Exception {
        // The adapter and its first page can show up later than the pager, hence the wait before
        // the cast.
        TestSupport.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0
                && ((FragmentPagerItemAdapter) pager.getAdapter()).getPage(0) != null);
        final PullToRefreshListView list = (PullToRefreshListView) ((FragmentPagerItemAdapter) pager.getAdapter())
                .getPage(0).getView().findViewById(R.id.pull_refresh_list);
        // Also waits for the refresh to finish, so the returned list is settled.
        TestSupport.waitUntil(() -> list.getRefreshableView().getCount() > 0 && !list.isPullRefreshing());
        return list;
    }

    /** Pulls the list up by hand and waits until the footer stops loading. */
    public static void pullUpEnds(final PullToRefreshListView list) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // lets the refresh header scroll back
        // A down at y 1000 followed by a move to y 0 drags the list up 1000 pixels, enough to
        // start loading more; all three events share down time 0 as one gesture.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 1000, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // Loading must have begun on release; the wait then lets it finish.
        assertTrue(list.isPullLoading());
        TestSupport.waitUntil(() -> !list.isPullLoading());
    }

    @Test
    public void homeShowsBannerQuotesAndArticleList() throws Exception {
        final HomeFragment home = tab(0);
        View v = home.getView();
        final SliderLayout slider = (SliderLayout) v.findViewById(R.id.slider);
        final LinearListView list = (LinearListView) v.findViewById(R.id.listView);
        // The stub data gives three banner slides and three article rows.
        TestSupport.waitUntil(() -> slider.getPagerIndicator().getChildCount() == 3 && list.getChildCount() == 3
                && home.headerViewItems.getVisibility() == View.VISIBLE);
        assertEquals("上证指数", ((TextView) ((ViewGroup) v.findViewById(R.id.pro_01)).getChildAt(0)).getText().toString());

        list.getChildAt(0).performClick();
        // getNextStartedActivity removes the intent it returns, so each click's intent is read
        // once.
        Intent intent = shadowOf(main).getNextStartedActivity();
        CategoryList.CategoryContent item = (CategoryList.CategoryContent) list.getAdapter().getItem(0);
        assertEquals(item.id, intent.getStringExtra("id"));
        MessageDetailActivity detail = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
        final TextView title = (TextView) detail.findViewById(R.id.tv_title);
        TestSupport.waitUntil(() -> title.length() > 0);
        // Titles may hold HTML, so the expected text is the title with its markup stripped.
        assertEquals(Html.fromHtml(item.title).toString(), title.getText().toString());
        // The article body is loaded as HTML data rather than from a URL.
        assertTrue(shadowOf((WebView) detail.findViewById(R.id.web_content)).getLastLoadDataWithBaseURL().data.startsWith("<p>"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void shortcutsOpenScreensThatFillTheirPages() throws Exception {
        View v = tab(0).getView();
        // Parallel arrays: the i-th shortcut, the screen it must open and the category id its
        // intent carries, null where it carries none.
        int[] ids = {R.id.layout_yj, R.id.layout_view, R.id.layout_message, R.id.layout_jg, R.id.layout_open};
        Class<?>[] screens = {YanbaoActivity.class, MessageActivity.class, MessageActivity.class, TfVideoActivity.class, WebActivity.class};
        String[] categories = {null, "169", "159", null, null};
        for (int i = 0; i < ids.length; i++) {
            v.findViewById(ids[i]).performClick();
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(categories[i], intent.getStringExtra("id"));
            Activity screen = Robolectric.buildActivity((Class<Activity>) screens[i], intent).setup().get();
            // The web screen shows a page instead of a pager, so it is checked by the URL it
            // loaded.
            if (screen instanceof WebActivity) {
                assertEquals("http://account.example/mobile/g.html?s=x66023",
                        shadowOf((WebView) screen.findViewById(R.id.web_content)).getLastLoadedUrl());
            } else {
                firstPage((ViewPager) screen.findViewById(R.id.viewpager));
            }
        }
    }

    @Test
    public void partnerPageNeedsTheSavedUser() throws Exception {
        View kt = tab(0).getView().findViewById(R.id.layout_kt);
        kt.performClick();
        // With no login flag set, the click opens nothing.
        assertNull(shadowOf(main).getNextStartedActivity());
        AppPreference.I().setLogin(true);
        kt.performClick();
        // The login flag alone is not enough; a saved User is needed as well.
        assertNull(shadowOf(main).getNextStartedActivity());
        UserEntity.User user = new UserEntity().new User();
        user.userId = "42";
        AppContext.getInstance().saveObject(user, UserEntity.User.class.getSimpleName());
        kt.performClick();
        // The saved userId ends up in the URL passed to the opened screen.
        assertEquals("http://partner.example/autologin.do?userid=42", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void tab2AndMessageTabFillTheirPagesAndPullUpEnds() throws Exception {
        ActivityController<MainActivity> left = Robolectric.buildActivity(MainActivity.class).setup();
        ((AppTabHost) left.get().findViewById(android.R.id.tabhost)).setCurrentTab(1);
        left.pause().stop().destroy(); // left at once: its tab 2 gets its answers detached while the tabs below load
        TfzqFragment tfzq = tab(1);
        final SliderLayout slider = (SliderLayout) tfzq.getView().findViewById(R.id.slider);
        pullUpEnds(firstPage((ViewPager) tfzq.getView().findViewById(R.id.viewpager)));
        // The tab 2 banner has two slides in the stub data.
        TestSupport.waitUntil(() -> slider.getPagerIndicator().getChildCount() == 2);
        pullUpEnds(firstPage((ViewPager) this.<MessageFragment>tab(2).getView().findViewById(R.id.viewpager)));
    }

    @Test
    public void newsRowLoadsItsPicture() throws Exception {
        tab(0);
        // A NewsItem with only a picture URL is enough for its row to load an image.
        NewsItem item = new Gson().fromJson("{\"pic\":\"http://203.0.113.10/admin/resources/upload/art1001.png\"}", NewsItem.class);
        // The adapter is used outside any list; getView with no parent binds one row directly.
        final ImageView icon = (ImageView) new HomeItemAdapter(main, 0, Collections.singletonList(item), false)
                .getView(0, null, null).findViewById(R.id.iconImg);
        TestSupport.waitUntil(() -> icon.getDrawable() != null);
    }

    @Test
    public void indexHeaderHidesEverySlotWithoutAnIndex() throws Exception {
        HomeFragment home = tab(0);
        Product index = new Product();
        index.setCode("000001");
        index.setPrice("3000.00");
        // One index for three header slots: the first is shown and the other two are hidden.
        home.initFirstHead(Collections.singletonList(index));
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.pro_01).getVisibility());
        assertEquals(View.GONE, home.getView().findViewById(R.id.pro_02).getVisibility());
        assertEquals(View.GONE, home.getView().findViewById(R.id.pro_03).getVisibility());
    }
}
