/*
 * Shows the questions asked of one adviser and lets the logged-in user post a new one.
 * onViewCreated wires the pull-to-refresh list and the send button. onActivityCreated then reads
 * the adviser from the arguments and starts a refresh. Both refresh callbacks call load(), which
 * fetches the question list and replaces the list adapter. send() posts the typed text through a
 * second manager and, when the request ends, clears the box and refreshes again so the new
 * question appears. Whether the fragment is hidden is saved on teardown and reapplied on
 * recreation.
 */
package com.caldalor.fragment.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.caldalor.AppContext;
import com.caldalor.R;
import com.caldalor.adapter.AskAdapter;
import com.caldalor.common.AppCommonStatic;
import com.caldalor.entity.AdviserEntity;
import com.caldalor.entity.AskEntity;
import com.caldalor.entity.BaseEntity;
import com.caldalor.entity.UserEntity;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.AskListManager;
import com.caldalor.manager.AskManager;
import com.caldalor.utils.ShowToast;
import com.caldalor.utils.UIHelper;
import com.caldalor.views.pulltorefresh.PullToRefreshBase;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

public class AskFragment extends BaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private PullToRefreshListView refreshListView;
    ListView listView;
    private EditText et_qes;
    private Button btn_send;
    /**
     * Adviser whose questions are shown. It is null until onActivityCreated reads it from the
     * arguments, and its id is used by both load() and send().
     */
    private AdviserEntity.AdviserObjectEntity adviserEntity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fragment hidden before the system destroyed it would come back visible, so the flag
        // saved in onSaveInstanceState is read and the hide is reapplied.
        if (savedInstanceState != null) {
            Log.v(TAG, "onSaveInstanceState != null");

            if (savedInstanceState.getBoolean("isHidden")) {
                Log.v(TAG, "onSaveInstanceState != null && isHidden == true");
                getFragmentManager().beginTransaction().hide(this).commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.v(TAG, "onSaveInstanceState");
        // Read back in onCreate under the same key.
        outState.putBoolean("isHidden", isHidden());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle b = getArguments();
        // The arguments must hold the adviser keyed by its class's simple name, because load() and
        // send() use its id.
        adviserEntity = (AdviserEntity.AdviserObjectEntity) b.getSerializable(AdviserEntity.AdviserObjectEntity.class.getSimpleName());
        AppCommonStatic.setPullFormartRefreshTime(refreshListView);
        // This runs after onViewCreated in the fragment lifecycle, so refreshListView is already
        // assigned here.
        refreshListView.doPullRefreshing(true, 0);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Both directions are enabled, but each callback calls the same load(), so either gesture
        // reloads the whole list rather than paging.
        refreshListView.setPullLoadEnabled(true);
        refreshListView.setPullRefreshEnabled(true);
        refreshListView.setOnRefreshListener(this);
        listView = refreshListView.getRefreshableView();
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);
        et_qes = (EditText) view.findViewById(R.id.et_qes);
        btn_send = (Button) view.findViewById(R.id.btn_send);
        btn_send.setOnClickListener(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        return inflater.inflate(R.layout.fragment_ask, null);
    }

    @Override
    public void onFragmentVisible(boolean isVisible) {
    }

    /**
     * Builds a new manager per call and asks for the current adviser's questions. The list only
     * reflects the latest response that arrives.
     */
    private void load() {
        AskListManager manager = new AskListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AskEntity>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error, int code) {
                // Either gesture may have started this load, so both indicators are completed. The
                // isAdded() check keeps callbacks that arrive after detach from touching views.
                if (isAdded()) {
                    refreshListView.onPullUpRefreshComplete();
                    refreshListView.onPullDownRefreshComplete();
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(final AskEntity result) {
                if (isAdded()) {
                    refreshListView.onPullUpRefreshComplete();
                    refreshListView.onPullDownRefreshComplete();
                    // A null result leaves the adapter from the previous load in place.
                    if (result != null) {
                        setupView(result);
                    }
                }
            }
        });
        manager.load(adviserEntity.id);
    }

    /**
     * Each successful load swaps in a fresh adapter, replacing all rows rather than appending.
     */
    private void setupView(final AskEntity result) {
        AskAdapter adapter = new AskAdapter(getActivity(), adviserEntity, result.QuestObject);
        listView.setAdapter(adapter);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        load();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        load();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            send();
        }
    }

    /**
     * Validates the text and the login, then posts the question; the result triggers a list
     * refresh.
     */
    private void send() {
        String qes = et_qes.getText().toString();
        // Only a zero-length text is rejected here, so text made only of spaces is still sent.
        if (TextUtils.isEmpty(qes)) {
            UIHelper.showToast(getActivity(), R.string.t_qes_empty);
            return;
        }
        AskManager manager = new AskManager();
        // OnStart disables the button and shows a dialog so a second tap cannot post twice.
        // OnError and OnEnd both undo that.
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                btn_send.setEnabled(false);
                UIHelper.showDialog(getActivity());
            }

            @Override
            public void OnError(String error, int code) {
                UIHelper.dismissDialog();
                btn_send.setEnabled(true);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(final BaseEntity result) {
                UIHelper.dismissDialog();
                et_qes.setText("");
                btn_send.setEnabled(true);
                AppCommonStatic.setPullFormartRefreshTime(refreshListView);
                // Refreshing reloads the list from the server so the question just posted is
                // shown.
                refreshListView.doPullRefreshing(true, 0);
            }
        });
        // The logged-in user is stored under this key; without one the question is not sent.
        UserEntity.User user = (UserEntity.User) AppContext.getInstance().readObject(UserEntity.User.class.getSimpleName());
        // The listener is already attached, but without a user the request is never started, so
        // the button stays enabled and the text is kept.
        if (user == null) {
            ShowToast.shortLength("请先登录");
            return;
        }
        manager.addAsk(user.tel, qes, adviserEntity.id);
    }
}
