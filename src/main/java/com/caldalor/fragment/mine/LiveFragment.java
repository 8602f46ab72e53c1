/*
 * Shows live posts in a pull-to-refresh list, for the adviser passed in the arguments or, without
 * one, under the default id "0". onActivityCreated reads the adviser first and then starts the
 * first refresh through doPullRefreshing. After that, load is reached only from
 * onPullDownToRefresh, so the first fetch and every later pull take the same path. Each load makes
 * a new LiveListManager and, when the reply holds posts, sets a new LiveAdapter on the list.
 * Pull-up loading is turned off, so there is no paging.
 */
package com.caldalor.fragment.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.caldalor.R;
import com.caldalor.adapter.LiveAdapter;
import com.caldalor.common.AppCommonStatic;
import com.caldalor.entity.AdviserEntity;
import com.caldalor.entity.LiveEntity;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.LiveListManager;
import com.caldalor.views.pulltorefresh.PullToRefreshBase;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

/**
 * 直播: the adviser's live posts from the arguments (AdviserObjectEntity's simple class name), or
 * all advisers' posts when there is none.
 */
public class LiveFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView refreshListView;
    ListView listView;
    /**
     * This id is passed unchanged to LiveListManager.load. It stays "0" when the arguments carry
     * no adviser.
     */
    private String adviserId = "0";

    public LiveFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_live, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Only pull-down refresh is enabled, which is why onPullUpToRefresh can stay empty.
        refreshListView.setPullLoadEnabled(false);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        listView.setHeaderDividersEnabled(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        // Null arguments, or no entry under the key, leave adviserId at its default.
        AdviserEntity.AdviserObjectEntity adviser = b == null ? null
                : (AdviserEntity.AdviserObjectEntity) b.getSerializable(AdviserEntity.AdviserObjectEntity.class.getSimpleName());
        // adviserId must be set here, before the refresh below starts, because load reads it when
        // the request is made.
        if (adviser != null) {
            adviserId = adviser.id;
        }
        AppCommonStatic.setPullFormartRefreshTime(refreshListView);
        refreshListView.doPullRefreshing(true, 0);
    }

    private void load() {
        LiveListManager manager = new LiveListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<LiveEntity>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error, int code) {
                // The pull header is completed on error as well, so a failed fetch does not leave
                // the list in its refreshing state. isAdded skips this once the fragment has left.
                if (isAdded()) {
                    refreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(LiveEntity result) {
                // The refresh is completed and the time label updated even for an empty reply. The
                // adapter is replaced only when LiveObject is present, so an empty reply keeps the
                // rows already shown.
                if (isAdded()) {
                    refreshListView.onPullDownRefreshComplete();
                    AppCommonStatic.setPullFormartRefreshTime(refreshListView);
                    if (result != null && result.LiveObject != null) {
                        listView.setAdapter(new LiveAdapter(getActivity(), 0, result.LiveObject));
                    }
                }
            }
        });
        manager.load(adviserId);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        load();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
    }
}
