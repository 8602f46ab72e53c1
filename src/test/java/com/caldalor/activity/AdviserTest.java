/*
 * Opens the fifth tab of MainActivity, follows it to the adviser list, opens the first adviser and
 * checks its tags, its live-post page and its question page. Asking is refused while logged out;
 * the test then records a login directly in the preference and the saved user object, and the new
 * question must appear first in the list. The second test checks that the live screen lists the
 * posts of every adviser. RealTabHost lets the real TabHost run, and the tall h1000dp screen keeps
 * more list rows laid out.
 */
package com.caldalor.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.RealTabHost;
import com.caldalor.TestSupport;
import com.caldalor.entity.AskEntity;
import com.caldalor.entity.UserEntity;
import com.caldalor.fragment.ContentTest;
import com.caldalor.views.AppTabHost;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import me.gujun.android.taggroup.TagGroup;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 我的 → advisers → an adviser's profile with its live posts and questions, against stubs/server.py (a tall screen:
 * see ContentTest). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class AdviserTest {

    @BeforeClass
    public static void server() throws Exception {
        TestSupport.startServer();
    }

    // Waits for the fragment's view to exist, then for its list to hold rows with no refresh still
    // running.
    private static PullToRefreshListView filled(final Fragment page) throws Exception {
        TestSupport.waitUntil(() -> page.getView() != null);
        final PullToRefreshListView list = (PullToRefreshListView) page.getView().findViewById(R.id.pull_refresh_list);
        TestSupport.waitUntil(() -> list.getRefreshableView().getCount() > 0 && !list.isPullRefreshing());
        return list;
    }

    @Test
    public void adviserProfileShowsTagsLivePostsAndQuestionsAndTakesOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final AppTabHost host = (AppTabHost) main.findViewById(android.R.id.tabhost);
        // Index 4 is the fifth tab, whose fragment has the tag "5", since tags count from 1.
        host.setCurrentTab(4);
        TestSupport.waitUntil(() -> host.getFragmentByTag("5") != null && host.getFragmentByTag("5").getView() != null);
        host.getFragmentByTag("5").getView().findViewById(R.id.tv_adviser).performClick();
        // Builds the screen from the intent that the click recorded instead of launching it.
        AdviserActivity advisers = Robolectric.buildActivity(AdviserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) advisers.findViewById(R.id.listview);
        // The server returns three advisers.
        TestSupport.waitUntil(() -> list.getAdapter() != null && list.getCount() == 3);
        shadowOf(list).performItemClick(0);

        // Built from the intent recorded by the item click on the first row.
        AdviserDetailActivity detail = Robolectric.buildActivity(AdviserDetailActivity.class,
                shadowOf(advisers).getNextStartedActivity()).setup().get();
        assertArrayEquals(new String[]{"价值投资", "中长线", "银行保险"}, ((TagGroup) detail.findViewById(R.id.tag_group)).getTags());
        FragmentPagerItemAdapter pages = (FragmentPagerItemAdapter) ((ViewPager) detail.findViewById(R.id.viewpager)).getAdapter();
        // Page 0 holds the live posts; the server returns three for this adviser.
        assertEquals(3, filled(pages.getPage(0)).getRefreshableView().getCount());
        final PullToRefreshListView questions = filled(pages.getPage(1));
        // Recorded before asking, so the new question shows up as exactly one more row.
        final int asked = questions.getRefreshableView().getCount();

        EditText question = (EditText) pages.getPage(1).getView().findViewById(R.id.et_qes);
        question.setText("银行股还能拿吗？");
        pages.getPage(1).getView().findViewById(R.id.btn_send).performClick();
        // Refused locally with a toast while logged out.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The inner User class needs an enclosing UserEntity instance to be created.
        UserEntity.User user = new UserEntity().new User();
        user.tel = "13900000001";
        // Login state is the preference flag plus the saved user object; the question screen
        // accepts this without a server login.
        AppPreference.I().setLogin(true);
        AppContext.getInstance().saveObject(user, UserEntity.User.class.getSimpleName());
        pages.getPage(1).getView().findViewById(R.id.btn_send).performClick();
        // Waits for one more row and for the refresh to end.
        TestSupport.waitUntil(() -> questions.getRefreshableView().getCount() == asked + 1 && !questions.isPullRefreshing());
        // The new question is listed first, at position 0.
        assertEquals("银行股还能拿吗？", ((AskEntity.QuestObjectEntity) questions.getRefreshableView().getItemAtPosition(0)).question);
        ContentTest.pullUpEnds(questions);
    }

    @Test
    public void liveScreenShowsEveryAdvisersPosts() throws Exception {
        LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
        // Seven posts across all advisers, the same list type as the adviser pages.
        assertEquals(7, filled(live.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).getRefreshableView().getCount());
    }
}
