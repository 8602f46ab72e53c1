/*
 * Hosts tab fragments in one container and switches them with a single fragment transaction per
 * change. doTabChanged hides the previous tab's fragment, shows or creates the new one and records
 * it in mLastTab. A fragment is created with Fragment.instantiate the first time its tab is
 * selected, or reused from the FragmentManager by tag after a restart. setup must run before
 * addTab, since addTab reads mFragmentManager. Tab changes made before the view is attached are
 * ignored here and resolved in onAttachedToWindow.
 */
package com.caldalor.views;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import com.caldalor.fragment.BaseFragment;

import java.util.ArrayList;

/**
 * A FragmentTabHost that keeps every tab's fragment and switches them with hide/show, so a tab
 * keeps its state. The shown tab's fragment hears onFragmentVisible(true), the one left
 * onFragmentVisible(false); the first tab hears it once it is attached at start.
 */
public class AppTabHost extends TabHost implements TabHost.OnTabChangeListener {

    /**
     * One entry per added tab; its fragment stays null until the tab is first shown, unless the
     * manager already holds a fragment with that tag.
     */
    private static final class TabInfo {
        final String tag;
        final Class<?> clss;
        final Bundle args;
        Fragment fragment;

        TabInfo(String tag, Class<?> clss, Bundle args) {
            this.tag = tag;
            this.clss = clss;
            this.args = args;
        }
    }

    private final ArrayList<TabInfo> mTabs = new ArrayList<>();
    private Context mContext;
    private FragmentManager mFragmentManager;
    private int mContainerId;
    /**
     * The tab whose fragment is currently shown; doTabChanged compares against it so that
     * selecting the same tab again changes nothing.
     */
    private TabInfo mLastTab;
    private boolean mAttached;

    public AppTabHost(Context context) {
        super(context);
    }

    public AppTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        mContext = context;
        mFragmentManager = manager;
        mContainerId = containerId;
        setOnTabChangedListener(this);
    }

    public void addTab(TabSpec tabSpec, Class<?> clss, Bundle args) {
        // TabHost needs content for each spec, so an empty zero-size view is given, while the real
        // content is the fragment placed in mContainerId.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                View v = new View(mContext);
                v.setMinimumWidth(0);
                v.setMinimumHeight(0);
                return v;
            }
        });
        TabInfo info = new TabInfo(tabSpec.getTag(), clss, args);
        // after a restart the fragment manager already holds the fragment
        info.fragment = mFragmentManager.findFragmentByTag(info.tag);
        mTabs.add(info);
        addTab(tabSpec);
    }

    public Fragment getFragmentByTag(String tag) {
        return mFragmentManager == null ? null : mFragmentManager.findFragmentByTag(tag);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        // the tab set in onCreate gets its fragment now that the activity runs
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        String current = getCurrentTabTag();
        for (TabInfo tab : mTabs) {
            // Restored fragments of other tabs may still be visible after a restart; they are
            // hidden so that only the current tab's fragment shows.
            if (tab.fragment != null && !tab.tag.equals(current) && !tab.fragment.isHidden()) {
                ft.hide(tab.fragment);
            }
        }
        // Cleared so that doTabChanged treats the current tab as new and shows or adds its
        // fragment, even if it was recorded before detaching.
        mLastTab = null;
        TabInfo shown = doTabChanged(current, ft);
        ft.commit();
        // Runs the transaction now so the fragment is already added when onFragmentVisible is
        // called; notifyVisible skips fragments that are not added.
        mFragmentManager.executePendingTransactions();
        notifyVisible(shown, true);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
    }

    @Override
    public void onTabChanged(String tabId) {
        if (!mAttached) {
            return;
        }
        TabInfo last = mLastTab;
        FragmentTransaction ft = mFragmentManager.beginTransaction();
        TabInfo shown = doTabChanged(tabId, ft);
        // When the same tab is chosen again, doTabChanged returns the unchanged mLastTab, and the
        // empty transaction is dropped without a commit.
        if (shown != last) {
            ft.commit();
            mFragmentManager.executePendingTransactions();
            notifyVisible(last, false);
            notifyVisible(shown, true);
        }
    }

    private TabInfo doTabChanged(String tag, FragmentTransaction ft) {
        TabInfo newTab = null;
        for (TabInfo tab : mTabs) {
            if (tab.tag.equals(tag)) {
                newTab = tab;
            }
        }
        if (newTab != null && newTab != mLastTab) {
            if (mLastTab != null && mLastTab.fragment != null) {
                ft.hide(mLastTab.fragment);
            }
            if (newTab.fragment == null) {
                newTab.fragment = Fragment.instantiate(mContext, newTab.clss.getName(), newTab.args);
                ft.add(mContainerId, newTab.fragment, newTab.tag);
            } else {
                ft.show(newTab.fragment);
            }
            mLastTab = newTab;
        }
        // Returns mLastTab, which stays the old tab when the tag matches no added tab.
        return mLastTab;
    }

    private static void notifyVisible(TabInfo tab, boolean visible) {
        if (tab != null && tab.fragment instanceof BaseFragment && tab.fragment.isAdded()) {
            ((BaseFragment) tab.fragment).onFragmentVisible(visible);
        }
    }
}
