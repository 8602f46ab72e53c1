/*
 * Shows a pull-to-refresh list of ranked products fetched page by page from the URL in the "api"
 * extra, or a fixed fallback URL when that extra is absent or empty. onCreate reads the intent
 * extras, builds the list with a hidden header, then starts a pull-down refresh. A pull-down
 * resets the shared `page` counter to 0 and a pull-up advances it; either way getData sends the
 * counter in a background GET. On the UI thread, initAdapter replaces the rows for page 0 and
 * appends them for later pages.
 */
package com.caldalor.activity.market;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.adapter.MarketContentAdapter;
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

//涨跌排行 排列表
public class StockRanklistActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Pixel top of the first visible child, stored together with `position` each time scrolling
	 * comes to rest.
	 */
	int listViemItemTop;
	private ComTitleView mComTitleView;
	int position;
	PullToRefreshListView pull_refresh_list=null;
	ListView listView=null;
	StockRanklistActivity context=this;
	View headView=null;
	View titleView=null;
	MarketContentAdapter adapter=null;
	/**
	 * Passed to the adapter so it can vary how rows are shown.
	 */
	int type=0;
	String api="";
    /**
     * When false, pull-up loading is switched off, so only page 0 is ever requested.
     */
    boolean pageEnable=true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.type=getIntent().getIntExtra("type",0);
		this.api=getIntent().getStringExtra("api");
        this.pageEnable=getIntent().getBooleanExtra("pageEnable",true);
		if(StringUtil.isEmpty(api))
		{
			api= "http://203.0.113.10:8011/api/updownlist.php";
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stockrank_list);
		initViews();
		initListener();
		pull_refresh_list.doPullRefreshing(false, 0);
	}

	public void initViews() {
		mComTitleView = (ComTitleView) findViewById(R.id.main_title);
		mComTitleView.setComTitle(getIntent().getStringExtra("name"));
		pull_refresh_list=(PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		pull_refresh_list.setPullRefreshEnabled(true);
		pull_refresh_list.setPullLoadEnabled(pageEnable);
		pull_refresh_list.setOnRefreshListener(this); // 设置 PullRefreshListView 下拉刷新监听器
		listView=pull_refresh_list.getRefreshableView();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// 为ListView设置分割线
		listView.setDivider(getResources().getDrawable(R.mipmap.app_common_list_divider)); // 设置分割线
		listView.setDividerHeight(1); // 设置分割线高度
		headView=View.inflate(context,R.layout.head_stockrank_list,null);
		// Kept hidden until the first response arrives; onPostExecute shows it even when the
		// request fails.
		headView.setVisibility(View.GONE);
		listView.addHeaderView(headView);
		adapter=new MarketContentAdapter(context,0,new ArrayList<Product>());
		adapter.setType(this.type);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the header view, so taps on it are ignored; the parent's adapter
				// maps the remaining positions past the header to products.
				if(position>=listView.getHeaderViewsCount()) {
					Product obj=(Product)parent.getAdapter().getItem(position);
					// Only products with an empty typeCode open the detail screen; taps on any
					// other row do nothing.
					if(StringUtil.isEmpty(obj.getTypeCode())) {
						Intent intent = new Intent(context, ProductDetailActivity.class);
						intent.putExtra("object", obj);
						startActivity(intent);
					}
				}
			}
		});


		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView absListView, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) { //不滚动
					//当前第一项可见的item索引
					position = listView.getFirstVisiblePosition();
					//获取第一项的视图
					View firstView = listView.getChildAt(0);
					//为空时取0，否则取其顶部位置
					listViemItemTop = (firstView == null) ? 0 : firstView.getTop();
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});



		AppCommonStatic.setPullFormartRefreshTime(pull_refresh_list);
	}

	public void initListener() {
	}

	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		page=0;
		getData();
	}

	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView){
		page++;
		getData();
	}

	int page=0;

	void getData()
	{
		AsyncTask<Void,Void, CommonResponse4List<Product>> task=new AsyncTask<Void,Void, CommonResponse4List<Product>>(){
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected CommonResponse4List<Product> doInBackground(Void... params) {
				try {
					Map<String,String> map=new LinkedHashMap<>();
					// "start" carries the page counter itself, not a row offset: the second
					// pull-up sends start=2 with count=20.
					map.put("start",""+page);
					map.put("count","20");
					String typeCode=getIntent().getStringExtra("typeCode");
					if(!StringUtil.isEmpty(typeCode))
					{
						map.put("typeCode", typeCode);
					}
					// The returned map is used from here on, so any parameters initParam adds go
					// out with the request.
					map= ApiConfig.initParam(context,map);
					String res= HttpClientHelper.getStringFromGet(context,api,map);
					if(res!=null)
					{
						return  CommonResponse4List.fromJson(res,Product.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Null covers both an exception and a null body; onPostExecute then keeps the
				// current rows.
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(CommonResponse4List<Product> response4List) {
				super.onPostExecute(response4List);
				// Skips all view updates once the activity is closing, because the task may finish
				// after the screen is gone.
				if (!isFinishing()) {
					// Both completion calls are made because the task does not record whether a
					// pull-up or a pull-down started it.
					pull_refresh_list.onPullUpRefreshComplete();
					pull_refresh_list.onPullDownRefreshComplete();
					AppCommonStatic.setPullFormartRefreshTime(pull_refresh_list);
					headView.setVisibility(View.VISIBLE);
					if(response4List!=null)
					{
						initAdapter(response4List.getData());
					}
					// A pull-up that failed or brought no rows steps back, so the next one asks again.
					if((response4List==null||response4List.getData()==null||response4List.getData().isEmpty())&&page>0)
					{
						page--;
					}
				}

			}
		};
		task.execute();
	}

	void initAdapter(List<Product> list)
	{
		if(list!=null)
		{
			// Page 0 means a fresh load, so old rows are dropped first; after three pull-ups, a
			// pull-down leaves only the newly returned rows.
			if(page==0)
			{
				adapter.clear();
			}
			for(Product item:list){
				adapter.add(item);
			}
			adapter.notifyDataSetChanged();
		}
	}
}
