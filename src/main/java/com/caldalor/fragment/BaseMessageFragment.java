/*
 * Shows a pull-to-refresh list of category entries under an image slider. onViewCreated wires up
 * the list, then starts a refresh so the list loads at once. onActivityCreated, which the fragment
 * lifecycle calls after onViewCreated, fills the slider from a fixed category. Pulling down or up
 * reloads the category whose id comes from the fragment arguments, and each result replaces the
 * adapter. Tapping a row opens MessageDetailActivity with that entry's id.
 */
package com.caldalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.caldalor.R;
import com.caldalor.activity.MessageDetailActivity;
import com.caldalor.adapter.CategoryListAdapter;
import com.caldalor.common.AppCommonStatic;
import com.caldalor.entity.CategoryList;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.CategoryListManager;
import com.caldalor.views.pulltorefresh.PullToRefreshBase;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class BaseMessageFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>, BaseSliderView.OnSliderClickListener {
    private SliderLayout slider;
    private PullToRefreshListView refreshListView;
    private List<CategoryList.CategoryContent> mCategoryContents = new ArrayList<>();
    CategoryListAdapter adapter;
    ListView listView;
    int page = 1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onViewCreated, so slider is already assigned when the banner result arrives.
        loadBanner();
    }

    private void loadBanner() {
        CategoryListManager manager = new CategoryListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CategoryList>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String message, int code) {
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(CategoryList data) {
                // Skips the result if the fragment is no longer attached, because getActivity
                // would then give no context for the slide views.
                if (!isAdded()) return;
                if (data != null) {
                    List<CategoryList.CategoryContent> categoryList = data.CatgoryContentList;
                    for (int i = 0; i < categoryList.size(); i++) {
                        CategoryList.CategoryContent entity = categoryList.get(i);
                        DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                        // Only the first attachment of an entry supplies the image: its newName is
                        // appended to the upload folder path.
                        List<CategoryList.AttrsEntity> entities = entity.attrs;
                        if (entities != null && entities.size() != 0) {
                            defaultSliderView.image("http://203.0.113.10/admin/resources/upload/" + entities.get(0).newName)
                                    .setScaleType(BaseSliderView.ScaleType.Fit)
                                    .setOnSliderClickListener(BaseMessageFragment.this);
                        }
                        // Added whether or not an image was set, so every entry yields exactly one
                        // slide; with three entries there are three slides.
                        slider.addSlider(defaultSliderView);
                    }
                    // The transformer, the indicator position and a 3000 ms duration are applied
                    // once all slides for this result are in place.
                    slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    slider.setDuration(3000L);
                }
            }
        });

        // The banner always uses the fixed category "195", whatever the fragment's arguments hold.
        manager.loadCategoryList("195");
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflating with a null parent means the layout parameters on the layout's root element
        // are not applied.
        return inflater.inflate(R.layout.fragment_base_message, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        slider = (SliderLayout) view.findViewById(R.id.slider);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CategoryList.CategoryContent item = (CategoryList.CategoryContent) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(),MessageDetailActivity.class);
                intent.putExtra("id",item.id);
                startActivity(intent);
            }
        });
        AppCommonStatic.setPullFormartRefreshTime(refreshListView);
        // Triggers a refresh in code, so the first page loads when the view appears without any
        // gesture from the user.
        refreshListView.doPullRefreshing(true, 0);
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        loadCategoryList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the same category id as a pull down, so the returned list replaces what is
        // shown.
        loadCategoryList();
    }

    private void loadCategoryList() {
        CategoryListManager manager = new CategoryListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CategoryList>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String message, int code) {
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(CategoryList data) {
                if (isAdded()){
                    // Both indicators are completed because OnEnd does not know which pull started
                    // the load. This also runs when data is null, so the indicator still stops.
                    refreshListView.onPullUpRefreshComplete();
                    refreshListView.onPullDownRefreshComplete();
                    if (data != null) {
                        mCategoryContents = data.CatgoryContentList;
                        // A new adapter is built for every result and set on the list, so the list
                        // shows only that result's entries.
                        adapter = new CategoryListAdapter(getActivity(),mCategoryContents,false);
                        listView.setAdapter(adapter);

                    }
                }

            }
        });
        // Requires the fragment to have been created with arguments holding an "id" string; that
        // id selects the category that is listed.
        String id = getArguments().getString("id");
        manager.loadCategoryList(id);
    }
}
