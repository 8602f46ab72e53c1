/*
 * Shows a pull-to-refresh list of products fetched page by page from a ranking endpoint, and opens
 * StockRanklistActivity for tapped rows that have no type code. onCreate sets up the views and
 * then starts a pull-down refresh. A refresh resets page to 0 and calls getData, whose AsyncTask
 * builds the query, fetches and parses the JSON off the main thread, then on the main thread stops
 * the refresh indicators, reveals the header and passes the list to initAdapter. The page field is
 * shared by the refresh callbacks, the background query and initAdapter, where page 0 means
 * replace rather than append.
 */
package com.caldalor.activity.market;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.adapter.AreaAdapter;
import com.caldalor.api.ApiConfig;
import com.caldalor.common.AppCommonStatic;
import com.caldalor.entity.Product;
import com.caldalor.entity.response.CommonResponse4List;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.utils.StringUtil;
import com.caldalor.views.ComTitleView;
import com.caldalor.views.pulltorefresh.PullToRefreshBase;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AreaRanklistActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
    public static final String TAG = "AreaRanklistAct";

    PullToRefreshListView pull_refresh_list = null;
    ListView listView = null;

    /**
     * Set when scrolling stops to the first visible row and that row's top offset; the code shown
     * only writes these two fields.
     */
    int position;
    int listViemItemTop;
    AreaRanklistActivity context = this;
    View headView = null;
    View titleView = null;
    AreaAdapter adapter = null;
    private ComTitleView mComTitleView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_rank_list);
        initViews();
        initListener();

        // Starts the first refresh as soon as the screen opens, so the list fills without a user
        // gesture.
        pull_refresh_list.doPullRefreshing(false, 0);
    }


    public void initViews() {
        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        mComTitleView.setComTitle(getIntent().getStringExtra("name"));
        pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        pull_refresh_list.setPullRefreshEnabled(true);
        // Pull-up loading is switched off, so users can only load through pull-down refresh, which
        // always goes back to page 0.
        pull_refresh_list.setPullLoadEnabled(false);
        pull_refresh_list.setOnRefreshListener(this);
        listView = pull_refresh_list.getRefreshableView();
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);
        Drawable divider = getResources().getDrawable(R.mipmap.app_common_list_divider);
        listView.setDivider(divider);
        listView.setDividerHeight(1);

        // The header stays hidden until the first response is handled in onPostExecute, which
        // shows it whether or not data came back.
        headView = View.inflate(context, R.layout.head_stockrank_list, null);
        headView.setVisibility(View.GONE);
        listView.addHeaderView(headView);

        adapter = new AreaAdapter(context, 0, new ArrayList<Product>());
        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Click positions count header rows, so position 0 (the header) is skipped.
                // parent.getAdapter() is the header-wrapping adapter, so getItem(position) maps to
                // the right product without subtracting the header count.
                if (position >= listView.getHeaderViewsCount()) {

                    Product item = (Product) parent.getAdapter().getItem(position);
                    // Only rows with an empty type code drill down; the product's id goes out as
                    // the "typeCode" extra, which the next screen's query reads in the same way
                    // this one does.
                    if(StringUtil.isEmpty(item.getTypeCode())) {
                        Intent intent = new Intent();
                        intent.setClass(context, StockRanklistActivity.class);
                        intent.putExtra("name", item.getTitle());
                        intent.putExtra("typeCode", item.getId());
                        context.startActivity(intent);
                    }
                }
            }
        });

        // 监听listView的滚动事件
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Recorded only once scrolling settles; getChildAt(0) is null when the list has no
                // rows, which gives a top of 0.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    position = listView.getFirstVisiblePosition();
                    View v = listView.getChildAt(0);
                    listViemItemTop = (v == null) ? 0 : v.getTop();

                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

       AppCommonStatic.setPullFormartRefreshTime(pull_refresh_list);
    }

    public void initListener() {

    }

    /**
     * Page counter: 0 on pull-down, incremented on pull-up, read both by the background query and
     * by initAdapter.
     */
    int page = 0;

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page = 0;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        page++;
        getData();
    }




    /**
     * Each call starts a separate task; two overlapping calls can finish in either order.
     */
    void getData() {

        AsyncTask<Void, Void, CommonResponse4List<Product>> task = new AsyncTask<Void, Void, CommonResponse4List<Product>>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();


            }

            @Override
            protected CommonResponse4List<Product> doInBackground(Void... voids) {

                try {
                    Map<String, String> map = new LinkedHashMap<String, String>();
                    // The page number is sent as "start" (page 2 gives "2") together with a fixed
                    // "count" of 20.
                    map.put("start", page + "");
                    map.put("count", "20");
                    // The "typeCode" extra is added only when non-empty; otherwise the parameter
                    // is left out of the request.
                    String typeCode =getIntent().getStringExtra("typeCode");
                    if(!StringUtil.isEmpty(typeCode)){
                        map.put("typeCode", typeCode);
                    }
                    // The map is replaced by whatever initParam returns, so that returned map is
                    // what gets sent.
                    map =ApiConfig.initParam(context, map);
                    String url = "http://203.0.113.10:8011/api/tradeupdownList.php";
                    String json = HttpClientHelper.getStringFromGet(context, url, map);
                    // A null body or any exception makes the task return null, which onPostExecute
                    // treats as no data: the indicators stop and the list is unchanged.
                    if (json != null) {
                        return CommonResponse4List.fromJson(json, Product.class);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Void... voids) {   // 主线程里
                super.onProgressUpdate(voids);
            }

            @Override
            protected void onPostExecute(CommonResponse4List<Product> response4List) {
                super.onPostExecute(response4List);
                // Views are left alone once the activity is finishing. Both completion calls run
                // because either refresh gesture may have started the task.
                if (!isFinishing()) {
                    pull_refresh_list.onPullUpRefreshComplete();
                    pull_refresh_list.onPullDownRefreshComplete();
                    AppCommonStatic.setPullFormartRefreshTime(pull_refresh_list);
                    headView.setVisibility(View.VISIBLE);
                    if (response4List != null) {
                        initAdapter(response4List.getData());
                    }
                }
            }
        };
        task.execute();

    }

    /**
     * On page 0 the adapter is cleared first, so a refresh replaces the rows; later pages append.
     * Because page is read when the result arrives, a page change during the request affects this
     * choice. A null list leaves the adapter untouched.
     */
    void initAdapter(List<Product> list) {
        if (list != null) {
            if (page == 0) {
                adapter.clear();
            }

            for (Product item : list) {
                adapter.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

}
