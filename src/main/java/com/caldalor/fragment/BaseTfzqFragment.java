/*
 * Shows a pull-to-refresh list of category entries for the category id passed in the fragment
 * arguments. onViewCreated wires up the list and starts a refresh so it loads at once. Every pull
 * down or pull up calls loadCategoryList, whose OnEnd callback stops the pull indicators. When
 * data is present, OnEnd also replaces the adapter with one built on the returned entries. Tapping
 * a row opens MessageDetailActivity with that entry's id.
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

public class BaseTfzqFragment extends Fragment implements PullToRefreshBase.OnRefreshListener<ListView>{
    private PullToRefreshListView refreshListView;
    private List<CategoryList.CategoryContent> mCategoryContents = new ArrayList<>();
    CategoryListAdapter adapter;
    ListView listView;
    int page = 1;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_base_tfzq, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Both pull directions are enabled and delivered to this fragment's refresh callbacks.
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter holding CategoryContent entries, which is what
                // loadCategoryList gives it.
                CategoryList.CategoryContent item = (CategoryList.CategoryContent) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(),MessageDetailActivity.class);
                intent.putExtra("id",item.id);
                startActivity(intent);
            }
        });
        AppCommonStatic.setPullFormartRefreshTime(refreshListView);
        // Starts a refresh in code, so the list fills as soon as the view exists.
        refreshListView.doPullRefreshing(true, 0);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 1;
        loadCategoryList();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Requests the same id as a pull down, so the returned entries replace the current ones
        // rather than extending them.
        loadCategoryList();
    }

    private void loadCategoryList() {
        CategoryListManager manager = new CategoryListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CategoryList>() {

            @Override
            public void OnStart() {

            }

            @Override
            public void OnError(String message, int e) {
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(CategoryList data) {
                // Ignores results that arrive after the fragment is detached, when getActivity has
                // no context for a new adapter.
                if (isAdded()){
                    // Both indicators are finished because either pull may have started this load.
                    // They finish even when data is null.
                    refreshListView.onPullUpRefreshComplete();
                    refreshListView.onPullDownRefreshComplete();
                    if (data != null) {
                        mCategoryContents = data.CatgoryContentList;
                        // Each result gets a new adapter, so the list shows only that result's
                        // entries.
                        adapter = new CategoryListAdapter(getActivity(),mCategoryContents,false);
                        listView.setAdapter(adapter);

                    }
                }

            }
        });

        // Needs arguments holding an "id" string; without arguments, getArguments returns null and
        // this line throws.
        String id = getArguments().getString("id");

        manager.loadCategoryList(id);
    }
}
