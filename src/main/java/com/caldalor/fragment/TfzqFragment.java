/*
 * Builds a screen with an image banner above a tabbed pager. Once the activity is created, it
 * issues two loads. One fills the slider with the images of a content category. The other fetches
 * a category tree and builds one tab per child category, each page a BaseTfzqFragment given that
 * child's id. Both callbacks return early if the fragment is no longer added, and both rely on
 * onViewCreated having looked up the views beforehand.
 */
package com.caldalor.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.caldalor.R;
import com.caldalor.entity.CategoryEntity;
import com.caldalor.entity.CategoryList;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.CategoryListManager;
import com.caldalor.manager.CategoryManager;

import java.util.List;

public class TfzqFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener {
    private SliderLayout slider;

    private ViewPager viewPager;

    private SmartTabLayout viewPagerTab;


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fragment lifecycle runs onViewCreated before this method, so slider, viewPager and
        // viewPagerTab are already set when the callbacks arrive.
        loadBanner();
        loadCategory();
    }

    private void loadBanner() {
        CategoryListManager manager = new CategoryListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CategoryList>() {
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
            public void OnEnd(CategoryList result) {
                if (!isAdded()) return;
                if (result != null) {
                    List<CategoryList.CategoryContent> categoryList = result.CatgoryContentList;
                    // Adds one slider page per content item, using the first attr's stored file
                    // name for the image. An item with null or empty attrs still adds a page, only
                    // without an image.
                    for (int i = 0; i < categoryList.size(); i++) {
                        CategoryList.CategoryContent content = categoryList.get(i);
                        DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                        List<CategoryList.AttrsEntity> attrs = content.attrs;
                        if (attrs != null && attrs.size() != 0)
                            defaultSliderView.image("http://203.0.113.10/admin/resources/upload/" + attrs.get(0).newName).setScaleType(DefaultSliderView.ScaleType.Fit).setOnSliderClickListener(TfzqFragment.this);

                        slider.addSlider(defaultSliderView);

                    }
                    slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    // Transformer, indicator and a 3000 ms page duration are set once, after every
                    // page is in place.
                    slider.setDuration(3000);
                }
            }
        });
        manager.loadCategoryList("194");
    }

    private void loadCategory() {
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
            public void OnEnd(CategoryEntity result) {
                if (!isAdded()) return;
                if (result != null) {
                    // A null result leaves the pager without an adapter and the tab strip empty.
                    setView(result);
                }
            }
        });
        manager.load("154");
    }

    /**
     * Tab order follows ChildrenCatgoryObject, and each tab's title is the child's name. Each page
     * receives the child's id under the key "id" in its arguments bundle. The pages are managed by
     * the child fragment manager, so they belong to this fragment's lifecycle and not to the
     * activity's.
     */
    private void setView(CategoryEntity result) {
        FragmentPagerItems pages = new FragmentPagerItems(getActivity());
        for (CategoryEntity.CategoryObject c: result.ChildrenCatgoryObject) {
            Bundle b = new Bundle();
            b.putString("id",c.id);
            pages.add(FragmentPagerItem.of(c.name, BaseTfzqFragment.class,b));
        }

        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getChildFragmentManager(), pages);

        viewPager.setAdapter(adapter);
        // The tab strip builds its tabs from the pager's adapter, so it is attached only after
        // setAdapter.
        viewPagerTab.setViewPager(viewPager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tfzq, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slider = (SliderLayout) view.findViewById(R.id.slider);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout) view.findViewById(R.id.viewpagertab);
    }


    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {

    }
}
