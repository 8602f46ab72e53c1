/*
 * Shows the list of advisers fetched by AdviserManager and opens a detail screen for the tapped
 * entry. onCreate finds the ListView before starting the load, because setupView later fills it
 * from the load callback. A progress dialog is shown when the request starts and hidden on error
 * or when the request ends. A null result leaves the list empty. Each row's entity travels to
 * AdviserDetailActivity as a Serializable extra keyed by its simple class name.
 */
package com.caldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldalor.R;
import com.caldalor.adapter.AdviserAdapter;
import com.caldalor.entity.AdviserEntity;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.AdviserManager;

public class AdviserActivity extends BaseActivity {

    private ListView mListView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adviser);

        initView();
        loadAdviser();
    }


    private void initView() {
        mListView = (ListView) findViewById(R.id.listview);
    }


    private void loadAdviser() {
        AdviserManager manager = new AdviserManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<AdviserEntity>() {
            @Override
            public void OnStart() {
                showNetLoadingProgressDialog("正在加载数据");
            }

            @Override
            public void OnError(String error, int code) {
                hideNetLoadingProgressDialog();
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(AdviserEntity result) {
                hideNetLoadingProgressDialog();
                if (result != null) setupView(result);
            }
        });
        manager.loadAdviser();
    }

    private void setupView(AdviserEntity result) {
        AdviserAdapter adapter = new AdviserAdapter(sInstance,result.AdviserObject);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                             @Override
                                             public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                                 // The item is taken from the adapter at the tapped
                                                 // position and cast, so the cast holds only while
                                                 // the adapter returns AdviserObjectEntity items.
                                                 AdviserEntity.AdviserObjectEntity adviserObjectEntity = (AdviserEntity.AdviserObjectEntity) parent.getAdapter().getItem(position);
                                                 Intent intent = new Intent(sInstance,AdviserDetailActivity.class);
                                                 // The key is AdviserObjectEntity's simple class
                                                 // name, and AdviserDetailActivity reads the extra
                                                 // with the same key, so both sides must keep using
                                                 // it.
                                                 intent.putExtra(AdviserEntity.AdviserObjectEntity.class.getSimpleName(),adviserObjectEntity);
                                                 startActivity(intent);
                                             }
                                         }
        );
    }
}
