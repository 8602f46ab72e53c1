/*
 * Shows the child categories of one category as swipeable tabs. The category id comes from the
 * "id" intent extra and is passed to CategoryManager.load. When the response arrives, each child
 * category becomes a BaseMessageFragment page whose arguments carry that child's id under "id".
 * The pages go to a ViewPager, and SmartTabLayout draws the tab strip from it.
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

public class MessageActivity extends BaseActivity {
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;
    private String id;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        // If the extra is absent, id is null and is passed unchanged to the load request.
        id = getIntent().getStringExtra("id");
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout)findViewById(R.id.viewpagertab);

        loadMessage();
    }

    private void loadMessage(){
        CategoryManager manager = new CategoryManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CategoryEntity>() {
            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String msg, int code) {

            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(CategoryEntity respond) {
                // The start, error and success callbacks do nothing, so a failed load or a null
                // response leaves the pager with no adapter and the screen empty.
                if (respond != null){
                    setView(respond);
                }
            }
        });
        manager.load(id);
    }

    private void setView(CategoryEntity entity){
        FragmentPagerItems pages = new FragmentPagerItems(sInstance);
        // Tab order follows the order of ChildrenCatgoryObject, and an empty list gives an adapter
        // with no pages.
        for (CategoryEntity.CategoryObject object : entity.ChildrenCatgoryObject){
            Bundle b = new Bundle();
            b.putString("id", object.id);
            pages.add(FragmentPagerItem.of(object.name, BaseMessageFragment.class,b));
        }
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(getSupportFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        // This runs after setAdapter so the tab strip can read the pages and titles from the
        // adapter.
        viewPagerTab.setViewPager(viewPager);

    }

}
