/*
 * Shows a market screen: a head of up to three index tiles and a list of grouped up/down rows,
 * both loaded over HTTP and refreshed by pull-down or by a timer. A pull runs getData(false) in an
 * AsyncTask, which parses the index list into firstResponse, posts MESSAGE_INIT_FIR so the handler
 * draws the head, then parses the grouped list into updownResponse. onPostExecute flattens that
 * list with superReponse2list, fills the adapter and calls sendHandler. While the fragment is
 * visible, sendHandler and the handler keep a chain of MSG_REFRESH_REPEAT messages going, each
 * redrawing the list and fetching again on a plain thread, and onFragmentVisible ends a chain when
 * visibility changes.
 */
package com.caldalor.fragment.market;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.activity.market.EditOptionalActivity;
import com.caldalor.activity.market.ProductDetailActivity;
import com.caldalor.adapter.MarketContentAdapter;
import com.caldalor.api.ApiConfig;
import com.caldalor.common.AppCommonStatic;
import com.caldalor.config.AppSetting;
import com.caldalor.entity.Product;
import com.caldalor.entity.UpdownItemSuper;
import com.caldalor.entity.response.CommonResponse4List;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.fragment.MarketFragment;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.StringUtil;
import com.caldalor.views.pulltorefresh.PullToRefreshBase;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StockFragment extends BaseFragment implements PullToRefreshBase.OnRefreshListener<ListView> {
	
	PullToRefreshListView pull_refresh_list = null;
	ListView listView = null;
	MarketContentAdapter adapter = null;
	View headView = null;
	/**
	 * Last seen price per product code, used by initFirstHead to flash a tile when the price moves
	 * between refreshes; it lives as long as the fragment instance.
	 */
	Map<String, Double> checkMap = new HashMap<String, Double>();
	/**
	 * Both responses are written by fetch threads and read on the main thread by the handler,
	 * onPostExecute and setNewData; a failed or empty fetch leaves the previous value in place, so
	 * later draws reuse the last parsed response.
	 */
	CommonResponse4List firstResponse = null;
	CommonResponse4List<UpdownItemSuper> updownResponse = null;

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the hidden flag written by onSaveInstanceState, so a fragment that was hidden
		// stays hidden after the activity is recreated.
		if (savedInstanceState != null) {
            Log.v(TAG, "onSaveInstanceState != null");
            if (savedInstanceState.getBoolean("isHidden")) {
                Log.v(TAG, "onSaveInstanceState != null && isHidden == true");
                getFragmentManager().beginTransaction().hide(this).commit();
            }
        }
		// pull_refresh_list is assigned in onViewCreated, which runs before this callback, so it
		// is set here; the first load starts through the pull-to-refresh view.
		pull_refresh_list.doPullRefreshing(false, 500);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		Log.v(TAG, "onSaveInstanceState");
		outState.putBoolean("isHidden", isHidden());
	}
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stock, null);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		
	}
	
	void initView(View view){

		// Assumes the parent is a MarketFragment; its right button is wired here to start
		// EditOptionalActivity.
		MarketFragment fragment = (MarketFragment) getParentFragment();
		fragment.btn_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), EditOptionalActivity.class);
				getActivity().startActivity(intent);
				
			}
		});
		pull_refresh_list = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        pull_refresh_list.setPullRefreshEnabled(true);
		// Pull-up loading is off, which is why onPullUpToRefresh is empty.
		pull_refresh_list.setPullLoadEnabled(false);
	    pull_refresh_list.setOnRefreshListener(this);
	    
	    listView = pull_refresh_list.getRefreshableView();
	    listView.setHeaderDividersEnabled(false);
	    listView.setFooterDividersEnabled(false);
	    headView = View.inflate(getActivity(), R.layout.market_head, null);
	    

	    // The head is added before setAdapter because ListView on older platform versions rejects
	    // addHeaderView once an adapter is set.
	    listView.addHeaderView(headView);

	    adapter = new MarketContentAdapter(getActivity(), 0, new ArrayList<Product>());
	    listView.setAdapter(adapter);
	    
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions count the header row, so positions below getHeaderViewsCount are the
				// head; parent.getAdapter() is the header-wrapping adapter, so getItem(position)
				// already allows for the header.
				if( position >= listView.getHeaderViewsCount() ){
					Product product = (Product) parent.getAdapter().getItem(position);
					// Only rows whose type code is empty open ProductDetailActivity; heading rows
					// built by superReponse2list carry their group's type code, so one opens the
					// detail only when that code is empty.
					if (StringUtil.isEmpty(product.getTypeCode()) && !"trade".equals(product.getTypeCode())
							&& !"gainian".equals(product.getTypeCode()) && !"diyu".equals(product.getTypeCode())) {
						Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
						intent.putExtra("object", product);
						startActivity(intent);
					}
				}
				
			}
		});
		
	    AppCommonStatic.setPullFormartRefreshTime(pull_refresh_list);
	    
	}
	
	/**
	 * Binds the first three products to the head tiles pro_01 to pro_03; with a list of two,
	 * pro_03 is hidden. Null or empty input leaves the head as it was, and an exception outside
	 * the inner catches stops binding the remaining tiles.
	 */
	void initFirstHead(List<Product> list){
		try {
			if(list==null || list.size()==0){
				return;
			}
			headView.setVisibility(View.VISIBLE);
			List<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
			View head01 = headView.findViewById(R.id.head01);
			LinearLayout pro_01 = (LinearLayout) head01.findViewById(R.id.pro_01);
			linearLayouts.add(pro_01);
			LinearLayout pro_02 = (LinearLayout) head01.findViewById(R.id.pro_02);
			linearLayouts.add(pro_02);
			LinearLayout pro_03 = (LinearLayout) head01.findViewById(R.id.pro_03);
			linearLayouts.add(pro_03);
			for (int i = 0; i < linearLayouts.size(); i++) {
				final LinearLayout layout = linearLayouts.get(i);
				if(i>=list.size()){
					layout.setVisibility(View.GONE);
					continue;
				}
				layout.setVisibility(View.VISIBLE);
				final Product optional = list.get(i);
				try {
					// Compares with the price from the previous draw: stored 3100.5 and new 3102.0
					// flashes red, new 3099.0 flashes green, an equal price changes nothing, and a
					// code seen for the first time is only stored.
					if (!checkMap.containsKey(optional.getCode())) {
						checkMap.put(optional.getCode(), Double.parseDouble(optional.getPrice()));
					}else{
						if(Double.parseDouble(optional.getPrice())>checkMap.get(optional.getCode())){
							layout.setBackgroundResource(R.drawable.stock_ani_red);
							AnimationDrawable draw = (AnimationDrawable) layout.getBackground();  
							// Stopping first makes start replay the animation from its first frame
							// even if it is still running.
							draw.stop();
							draw.start();  
						}else{
							if(Double.parseDouble(optional.getPrice())<checkMap.get(optional.getCode())){
								layout.setBackgroundResource(R.drawable.stock_ani_green);
								AnimationDrawable draw = (AnimationDrawable) layout.getBackground();  
								draw.stop();
								draw.start();
							}
						}
					}
					// Stored after the comparison so the next refresh compares with this price; a
					// price that does not parse throws into the catch below and leaves the map
					// unchanged for that code.
					checkMap.put(optional.getCode(), Double.parseDouble(optional.getPrice()));
				} catch (Exception e) {
					e.printStackTrace();
				}
				layout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
						intent.putExtra("object", optional);
						startActivity(intent);
					}

				});
				// The tile's first three children are taken as name, price and rate; getChildAt
				// returns null for a missing child, which the checks below skip.
				TextView tv_name = (TextView) layout.getChildAt(0);
				TextView tv_price = (TextView) layout.getChildAt(1);
				TextView tv_rate = (TextView) layout.getChildAt(2);
				if(tv_name != null){
					tv_name.setText(ConvertUtil.NVL(optional.getName(), ""));
				}
				if(tv_price != null){
					// Price and rate start in color_opt_gt and switch to color_opt_lt together
					// only when the change parses as negative; an unparsable change keeps
					// color_opt_gt.
					tv_price.setTextColor(getResources().getColor(R.color.color_opt_gt));
					tv_price.setText(ConvertUtil.NVL(optional.getPrice(), ""));
				}
				if(tv_rate != null){
					String priceUpDown = ConvertUtil.NVL(optional.getChange(), "");
					tv_rate.setTextColor(getResources().getColor(R.color.color_opt_gt));
					try {
						if(Double.parseDouble(priceUpDown) < 0){
							if(tv_price != null){
								tv_price.setTextColor(getResources().getColor(R.color.color_opt_lt));
							}
							tv_rate.setTextColor(getResources().getColor(R.color.color_opt_lt));
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
					// Shows change and rate as, for example, -12.3/-0.41%; null fields become
					// empty strings, giving /% when both are null.
					tv_rate.setText(ConvertUtil.NVL(optional.getChange(), "")+"/"+ConvertUtil.NVL(optional.getChangeRate(), "") + "%");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getData(false);
	}
	
	/**
	 * Never reached while pull-up loading is disabled in initView.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		
	}
	
	/**
	 * A null list leaves the adapter untouched; otherwise its contents are replaced wholesale and
	 * the list redrawn.
	 */
	void initAdapter(List<Product> list){
		if(list!=null){
			if(adapter!=null){
				adapter.clear();
			}
			for(Product product : list){
				adapter.add(product);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Flattens the groups into list rows. Each group with data yields a heading Product with its
	 * name and type code; for trade, gainian and diyu groups the items are attached to the heading
	 * through setList and only the heading becomes a row, otherwise the heading is followed by
	 * every item. A plain group of 3 items gives 4 rows, a trade group of 5 gives 1; groups with
	 * null or empty data yield nothing.
	 */
	List<Product> superReponse2list(CommonResponse4List<UpdownItemSuper> res){
		List<Product> list = new ArrayList<Product>();
		if(res!=null){
			for(UpdownItemSuper group : res.getData()){
				Product product = new Product();
				product.setName(group.getName());
				product.setTypeCode(group.getTypeCode());
				if(group.getData()!=null && group.getData().size()>0){
					if("trade".equals(group.getTypeCode())|| "gainian".equals(group.getTypeCode()) || "diyu".equals(group.getTypeCode())){
						product.setList(group.getData());
						list.add(product);
					}else{
						list.add(product);
						list.addAll(group.getData());
					}
				}
			}
				
		}
		return list;
	}
	
	/**
	 * The head request posts MESSAGE_INIT_FIR right after parsing, so the head draws before the
	 * grouped request finishes; with flushHead true the grouped request is skipped. Failures are
	 * only printed.
	 */
	void getData(final boolean flushHead){
		new AsyncTask<Void, Void, CommonResponse4List<Product>>(){

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected CommonResponse4List<Product> doInBackground(Void... params) {
				try {
					Map<String, String> map = ApiConfig.initParam(getActivity(), null);
					String res = HttpClientHelper.getStringFromGet(getActivity(), "http://203.0.113.10:8011/api/stockindexlist.php", map);
					if(res!=null){
						firstResponse = CommonResponse4List.fromJson(res, Product.class);
						handler.sendEmptyMessage(MESSAGE_INIT_FIR);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(flushHead){
					return firstResponse;
				}
				try {
					Map<String, String> map = ApiConfig.initParam(getActivity(), null);
					String res = HttpClientHelper.getStringFromGet(getActivity(), "http://203.0.113.10:8011/api/updownlist.php", map);
					if(res!=null){
						updownResponse = CommonResponse4List.fromJson(res, UpdownItemSuper.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return firstResponse;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
				
				
			}

			@Override
			protected void onPostExecute(CommonResponse4List<Product> arg) {
				super.onPostExecute(arg);
				// Skips all view work if the fragment was removed or detached while the requests
				// ran.
				if(!(isAdded()&&!isDetached())){
					 return;
				 }
				// Both completion calls end whichever refresh state is active before the
				// refresh-time label is updated.
				pull_refresh_list.onPullUpRefreshComplete();
				pull_refresh_list.onPullDownRefreshComplete();
				AppCommonStatic.setPullFormartRefreshTime(pull_refresh_list);
				// Only a successful grouped response rebuilds the list and restarts the timer
				// chain; since updownResponse keeps older values, a failed fetch here redraws the
				// previous data.
				if(updownResponse != null && updownResponse.isSuccess()){
					if(updownResponse.getData()!=null){
						initAdapter(superReponse2list(updownResponse));
						sendHandler();
					}
					
				}
				
			}
			
		}.execute();
	}
	
	public static final int MESSAGE_INIT_FIR = 1;
	public static final int MESSAGE_INIT_SEC = 2;
	/**
	 * Created without a Looper, so it runs on the looper of the thread that constructed the
	 * fragment; fetch threads post here so view updates happen on that thread.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MESSAGE_INIT_FIR:
				if (firstResponse != null) {
					if (firstResponse.isSuccess()) {
						initFirstHead(firstResponse.getData());
					}
				}
				break;
			case MSG_REFRESH_REPEAT:
				if (msg.arg1 != loop) {
					break;
				}
				// The list is redrawn from the previous fetch before the next fetch starts, so
				// each tick shows data one interval old, while the head updates as soon as getData
				// posts MESSAGE_INIT_FIR.
				setNewData();

				startThread(MSG_REFRESH_REPEAT);
				break;
			}

		}
	};

	/**
	 * Holds the value last passed to onFragmentVisible and is read by sendHandler and the fetch
	 * thread; it shares its name with Fragment.isVisible().
	 */
	boolean isVisible = false;

	/**
	 * Any visibility change bumps loop and clears queued repeats, ending the running chain;
	 * becoming visible starts a new one through sendHandler. Before initView has run, listView is
	 * null and only the flag is stored.
	 */
	@Override
	public void onFragmentVisible(boolean isVisible) {
		this.isVisible = isVisible;
		super.onFragmentVisible(isVisible);
		if (listView != null) {
			loop++;
			handler.removeMessages(MSG_REFRESH_REPEAT);
			if (isVisible) {
				sendHandler();
			}
		}
	}
	
	// Counts the loops started and stopped; a repeat carries the count of its loop in arg1 and is
	// dropped once another loop has begun, so a fetch still running then ends there.
	int loop = 0;

	/**
	 * Ends any current chain and, when visible, inside the app's refresh window and with a refresh
	 * time other than -1, posts the first repeat tagged with the new loop count. The time is in
	 * seconds: a setting of 5 posts it 5000 ms later.
	 */
	void sendHandler(){
		loop++;
		handler.removeMessages(MSG_REFRESH_REPEAT);
		if(isVisible){
			AppSetting appSetting = AppSetting.getInstance(getActivity());
			if(appSetting.isInRefreshTime()){
				if(appSetting.getAppRefreshTime()!=-1){
					handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_REPEAT, loop, 0), appSetting.getAppRefreshTime()*1000);
				}
			}
		}
	}

	public static final int MSG_REFRESH = 10;
	public static final int MSG_REFRESH_REPEAT = 11;

	/**
	 * round holds the tag of the chain that queued this run and is handed to the next repeat.
	 * Unlike sendHandler, the follow-up here checks only detachment, visibility and a refresh time
	 * of -1, not isInRefreshTime.
	 */
	protected void startThread(final int msgWhat) {
		final int round = loop;
		new Thread() {
			@Override
			public void run() {
				getData();

				// 直接刷新
				if(StockFragment.this.isDetached() || !isVisible ){
					return;
				}
				AppSetting appSetting = AppSetting.getInstance(getActivity());
				if(appSetting.getAppRefreshTime()==-1){
					return;
				}
				if (msgWhat == MSG_REFRESH) {
					handler.sendEmptyMessage(msgWhat);
				}

				// 多次执行
				if (msgWhat == MSG_REFRESH_REPEAT) {
					handler.sendMessageDelayed(handler.obtainMessage(msgWhat, round, 0), AppSetting.getInstance(getActivity()).getAppRefreshTime()*1000);
				}

			}
		}.start();
	}

	void setNewData(){
		if(updownResponse!=null && isAdded()&&!isDetached()){
			initAdapter(superReponse2list(updownResponse));
		}
	}

	/**
	 * Blocking version of the two requests, called from startThread's thread. Its head request
	 * builds parameters from getCommonMap plus t, the current time in seconds, before
	 * ApiConfig.getToken receives the map, unlike the initParam call in the AsyncTask version.
	 */
	void getData(){
		try {
			Map<String, String> map =  ApiConfig.getCommonMap(getActivity());
			map.put("t", System.currentTimeMillis()/1000+"");
			map.put("token",ApiConfig.getToken(getActivity(), map));
			String res = HttpClientHelper.getStringFromGet(getActivity(), "http://203.0.113.10:8011/api/stockindexlist.php", map);
			if(res!=null){
				firstResponse = CommonResponse4List.fromJson(res, Product.class);
				handler.sendEmptyMessage(MESSAGE_INIT_FIR);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Map<String, String> map = ApiConfig.initParam(getActivity(), null);
			String res = HttpClientHelper.getStringFromGet(getActivity(), "http://203.0.113.10:8011/api/updownlist.php", map);
			if(res!=null){
				updownResponse = CommonResponse4List.fromJson(res, UpdownItemSuper.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
