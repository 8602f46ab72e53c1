/*
 * Builds a tabbed pager of video lists. onCreate binds the ViewPager and SmartTabLayout and asks a
 * CategoryManager for category "196". When OnEnd delivers a non-null entity, setView adds one
 * BaseMessageFragment page per child category, titled with the child's name and given its id as
 * the "id" argument. The other callbacks do nothing.
 */
package com.caldalor.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.caldalor.R;
import com.caldalor.entity.CategoryEntity;
import com.caldalor.fragment.BaseMessageFragment;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.CategoryManager;

/**
 * 视频: one page per child of the portal's video category.
 */
public class TfVideoActivity extends BaseActivity {
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tf_video);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
        loadVideo();
    }

    private void loadVideo() {
        CategoryManager mgr = new CategoryManager();
        mgr.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CategoryEntity>() {
            public void OnStart() {
            }

            public void OnEnd(CategoryEntity entity) {
                if (entity != null) {
                    setView(entity);
                }
            }

            public void OnError(String error, int errorCode) {
            }

            public void OnSucceed() {
            }
        });
        // Requests the category whose children become the tabs.
        mgr.load("196");
    }

    private void setView(CategoryEntity entity) {
        FragmentPagerItems pages = new FragmentPagerItems(sInstance);
        // Each child becomes one page in list order, and an empty list gives a pager with no tabs.
        for (CategoryEntity.CategoryObject c : entity.ChildrenCatgoryObject) {
            Bundle bundle = new Bundle();
            bundle.putString("id", c.id);
            pages.add(FragmentPagerItem.of(c.name, BaseMessageFragment.class, bundle));
        }
        viewPager.setAdapter(new FragmentPagerItemAdapter(getSupportFragmentManager(), pages));
        // The tab strip takes its titles from the pager's adapter, so it is attached only after
        // setAdapter.
        viewPagerTab.setViewPager(viewPager);
    }
}
