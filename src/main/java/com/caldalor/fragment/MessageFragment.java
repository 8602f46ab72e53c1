/*
 * Builds the 消息 tab's pager from a category list that is fetched once the activity is created.
 * onActivityCreated starts a CategoryManager load. When OnEnd brings a non-null result while the
 * fragment is still added, setView turns each child category into a BaseMessageFragment page and
 * links the tab strip to the pager. The pager and tab views are found in onViewCreated, which runs
 * before onActivityCreated starts the load.
 */
package com.caldalor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.caldalor.R;
import com.caldalor.entity.CategoryEntity;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.CategoryManager;

/**
 * 消息 tab: one BaseMessageFragment page per child of the news category (159).
 */
public class MessageFragment extends BaseFragment {
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadMessage();
    }

    private void loadMessage() {
        CategoryManager manager = new CategoryManager();
        // OnStart, OnError and OnSucceed do nothing here; only OnEnd fills the pager, and only
        // when the load leaves a result.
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
            public void OnEnd(CategoryEntity result) {
                // isAdded skips results that arrive after the fragment has left its activity,
                // because setView needs getActivity and the child fragment manager.
                if (result != null && isAdded()) {
                    setView(result);
                }
            }
        });
        manager.load("159");
    }

    private void setView(CategoryEntity entity) {
        FragmentPagerItems pages = new FragmentPagerItems(getActivity());
        // Pages and tabs follow the order of the children. Each child's id goes into the page
        // arguments under "id", and its name becomes the tab title.
        for (CategoryEntity.CategoryObject c : entity.ChildrenCatgoryObject) {
            Bundle b = new Bundle();
            b.putString("id", c.id);
            pages.add(FragmentPagerItem.of(c.name, BaseMessageFragment.class, b));
        }
        // Building the adapter on the child fragment manager nests the pages inside this fragment
        // instead of the activity.
        viewPager.setAdapter(new FragmentPagerItemAdapter(getChildFragmentManager(), pages));
        viewPagerTab.setViewPager(viewPager);
    }
}
