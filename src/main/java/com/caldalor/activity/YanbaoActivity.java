/*
 * Shows a tab strip over a pager whose pages come from the child categories of one category loaded
 * over the web. onCreate inflates the layout, finds the pager and tab strip, then starts the load.
 * When the load listener reports a non-null entity, setView builds one BaseMessageFragment page
 * per child and binds the adapter and tabs. The other listener callbacks have empty bodies, so the
 * pager stays empty until a result arrives.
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

public class YanbaoActivity extends BaseActivity {
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_yanbao);
        this.viewPager = (ViewPager)this.findViewById(R.id.viewpager);
        this.viewPagerTab = (SmartTabLayout)this.findViewById(R.id.viewpagertab);
        this.loadYanbao();
    }

    /**
     * Only OnEnd acts; a null entity leaves the pager with no adapter and the tab strip unbound.
     */
    private void loadYanbao() {
        CategoryManager mgr = new CategoryManager();
        mgr.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CategoryEntity>() {
            public void OnStart() {

            }

            public void OnEnd(CategoryEntity entity) {
                if (entity != null) {
                    YanbaoActivity.this.setView(entity);
                }

            }

            public void OnError(String error, int errorCode) {

            }

            public void OnSucceed() {

            }
        });
        mgr.load("165");
    }

    /**
     * Each child category becomes a page titled by its name, with its id put in the page's Bundle
     * under "id"; pages keep the order of ChildrenCatgoryObject.
     */
    private void setView(CategoryEntity entity) {
        FragmentPagerItems pages = new FragmentPagerItems(this.sInstance);

        for (CategoryEntity.CategoryObject c : entity.ChildrenCatgoryObject) {
            Bundle bundle = new Bundle();
            bundle.putString("id", c.id);
            pages.add(FragmentPagerItem.of(c.name, BaseMessageFragment.class, bundle));
        }

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(this.getSupportFragmentManager(), pages);
        this.viewPager.setAdapter(adapter);
        // Must follow setAdapter, because the tab strip builds its tabs from the pager's adapter.
        this.viewPagerTab.setViewPager(this.viewPager);
    }
}
