/*
 * Shows the user's watchlist as a pull-to-refresh list, loaded from the local database through
 * OptionDao. A worker thread fetches the latest quotes for every stored code through KlineHepler
 * and writes them back to the database. A Handler on the fragment's looper then reloads the list
 * from the database. While the fragment is visible, a repeat message keeps this fetch-and-reload
 * cycle going at the app's refresh interval. The counter loop, raised on each visibility change,
 * makes messages from an earlier cycle get dropped.
 */
package com.caldalor.fragment.market;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.activity.LoginActivity;
import com.caldalor.activity.market.EditOptionalActivity;
import com.caldalor.activity.market.ProductDetailActivity;
import com.caldalor.activity.market.StockSearchActivity;
import com.caldalor.adapter.OptionItemAdapter;
import com.caldalor.common.AppCommonStatic;
import com.caldalor.config.AppSetting;
import com.caldalor.dao.OptionDao;
import com.caldalor.dao.UserInfoDao;
import com.caldalor.datahelp.KlineHepler;
import com.caldalor.entity.Product;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.fragment.MarketFragment;
import com.caldalor.views.pulltorefresh.PullToRefreshBase;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 市场-自选股
 */
public class OptionalFragment extends BaseFragment implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Message codes: MSG_REFRESH reloads the list once, and MSG_REFRESH_REPEAT reloads it and then
	 * schedules the next fetch.
	 */
	public static final int MSG_REFRESH = 0;
	public static final int MSG_REFRESH_REPEAT = 1;
	OptionItemAdapter adapter;
	ListView listView;
	View footerView;
	private PullToRefreshListView refreshListView;

	public OptionalFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the hidden state saved in onSaveInstanceState, so a fragment that was hidden
		// before being recreated stays hidden.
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
		outState.putBoolean("isHidden", isHidden());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_optional, null);
		initView(view);
		return view;
	}

	public void initView(View view) {
		adapter = new OptionItemAdapter(getActivity(), 0,
				new ArrayList<Product>());

		refreshListView = (PullToRefreshListView) view
				.findViewById(R.id.pull_refresh_list);
		// Only pull-down is enabled; it reaches onPullDownToRefresh because this fragment is the
		// listener.
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setOnRefreshListener(this);
		listView = refreshListView.getRefreshableView();
		listView.setHeaderDividersEnabled(false);
		listView.setDividerHeight(0);
		listView.setAdapter(adapter);

		// The footer is added after the adapter rows, so it is always the last row, which the
		// click handler relies on.
		footerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.item_optional_footer, null);
		listView.addFooterView(footerView);

		// The fragment must be nested in a MarketFragment, or this cast fails; its right button
		// opens the watchlist editor.
		MarketFragment fragment = (MarketFragment) getParentFragment();
		fragment.btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						EditOptionalActivity.class);
				getActivity().startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The last row is the footer. Its tag, set by handFooterView, chooses search when
				// logged in and the login screen otherwise, including when the tag was never set.
				if (position == listView.getCount() - 1) {
					if ("login".equals(view.getTag())) {
						startActivity(new Intent(getActivity(),
								StockSearchActivity.class));
					} else {
						Intent intent = new Intent(getActivity(),
								LoginActivity.class);
						startActivity(intent);

					}
				} else {
					Product product = adapter.getItem(position);
					Intent intent = new Intent(getActivity(),
							ProductDetailActivity.class);
					intent.putExtra("object", product);
					startActivity(intent);
				}
			}
		});

		AppCommonStatic.setPullFormartRefreshTime(refreshListView);
		// Starts a refresh with no delay as soon as the view is built.
		refreshListView.doPullRefreshing(true, 0);

		TextView btn_search = (TextView) view.findViewById(R.id.edit_search);
		if (btn_search != null) {
			btn_search.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					startActivity(new Intent(getActivity(),
							StockSearchActivity.class));
				}
			});
		}

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

		// Shows the stored rows at once, then fetches fresh quotes. The fetch posts MSG_REFRESH
		// only if the fragment is visible and the refresh time is not -1.
		initData();
		handFooterView();
		startThread(MSG_REFRESH);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	/**
	 * Runs on the UI thread. It clears and refills the adapter from the database and always ends
	 * the pull indicators, so the spinner stops before any network fetch finishes.
	 */
	public void initData() {
		if (adapter != null) {
			adapter.clear();

			OptionDao optionDao = new OptionDao(getActivity());
			List<Product> myOptions = optionDao.queryAllUserOptions();
			if (myOptions != null && myOptions.size() > 0) {
				for (int i = 0; i < myOptions.size(); i++) {
					Product product = myOptions.get(i);
					adapter.add(product);
				}
				adapter.notifyDataSetChanged();
			}

			AppCommonStatic.setPullFormartRefreshTime(refreshListView);
			refreshListView.onPullDownRefreshComplete();
			refreshListView.onPullUpRefreshComplete();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e(TAG, "setUserVisibleHint====" + isVisibleToUser);

	}

	/**
	 * Set only by onFragmentVisible. Read by sendHandler and by worker threads to decide whether
	 * to keep refreshing.
	 */
	boolean isVisible = false;

	@Override
	public void onFragmentVisible(boolean isVisible) {
		super.onFragmentVisible(isVisible);

		Log.v(TAG, "onFragmentVisible====" + isVisible);
		this.isVisible = isVisible;
		if (listView != null) {
			// Raising loop and removing queued repeats ends any running cycle on both hide and
			// show. Only a show starts a new cycle.
			loop++;
			handler.removeMessages(MSG_REFRESH_REPEAT);
			if (isVisible) {
				initData();
				handFooterView();
				startThread(MSG_REFRESH);
				sendHandler();
			}
		}

	}

	/**
	 * 处理底部的那栏
	 * */
	public void handFooterView() {
		// Sets the footer text and the tag that the item click handler reads, according to the
		// login state.
		if (footerView != null) {
			boolean isLogin = new UserInfoDao(getActivity()).isLogin();
			TextView optional_footer = (TextView) footerView
					.findViewById(R.id.optional_footer);
			optional_footer
					.setText(isLogin ? getActivity().getResources().getString(
							R.string.market_options_footer_login)
							: getActivity().getResources().getString(
									R.string.market_options_footer_unlogin));
			footerView.setTag(isLogin ? "login" : "unlogin");
		}
	}

	/**
	 * Created without a Looper argument, so it runs on the looper of the thread that builds the
	 * fragment, where the adapter may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH:
				setNewData();
				break;
			case MSG_REFRESH_REPEAT:
				// A repeat whose arg1 differs from loop belongs to an ended cycle. Dropping it
				// stops that chain.
				if (msg.arg1 != loop) {
					break;
				}
				setNewData();
				startThread(MSG_REFRESH_REPEAT);
				break;
			}

		}
	};

	/**
	 * Counts the loops started and stopped; a repeat carries the count of its loop in arg1 and is
	 * dropped once another loop has begun, so a fetch still running when hidden or shown ends there.
	 */
	int loop = 0;

	/**
	 * 设置刷新频次 延时发送消息处理
	 */
	void sendHandler() {
		// Clears earlier repeats first, so this call leaves at most one queued.
		handler.removeMessages(MSG_REFRESH_REPEAT);
		if (isVisible) {
			OptionDao optionDao = new OptionDao(getActivity());
			List<Product> myOptions = optionDao.queryAllUserOptions();
			if (myOptions != null) {
				AppSetting appSetting = AppSetting.getInstance(getActivity());
				// getAppRefreshTime is in seconds. For example, 5 gives a first repeat after 5000
				// ms, carrying the current loop value, say 3, in arg1.
				if (appSetting.isInRefreshTime()
						&& appSetting.getAppRefreshTime() != -1) {
					handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_REPEAT, loop, 0),
							appSetting.getAppRefreshTime() * 1000);
				}
			}
		}
	}

	/**
	 * 开启请求数据的线程
	 */
	protected void startThread(final int msgWhat) {
		// Captured before the thread starts. If loop changes during the fetch, the repeat posted
		// below carries the old value and is dropped.
		final int round = loop;
		new Thread() {
			@Override
			public void run() {

				Log.v(TAG, "startThread run");

				getData();
				// When the fragment is detached or hidden, no message is posted, so the cycle ends
				// here.
				if (isDetached() || !isVisible) {
					// 界面已分离或不可见时不再刷新
					return;
				}
				AppSetting appSetting = AppSetting.getInstance(getActivity());
				// A refresh time of -1 turns off both the one-shot reload and the repeat.
				if (appSetting.getAppRefreshTime() != -1) {
					if (MSG_REFRESH == msgWhat) {
						handler.sendEmptyMessage(msgWhat);
					}
					if (MSG_REFRESH_REPEAT == msgWhat) {
						// Continues the chain. With round 3 and a 5-second interval, the next
						// repeat arrives 5000 ms later and runs only if loop is still 3.
						handler.sendMessageDelayed(handler.obtainMessage(msgWhat, round, 0),
								AppSetting.getInstance(getActivity())
										.getAppRefreshTime() * 1000);
					}
				}

			}
		}.start();

	}

	/**
	 * 从本地数据库重新加载自选股列表
	 */
	void setNewData() {

		// Skips the reload once the fragment has left its activity. Unlike initData, it leaves the
		// pull indicators alone.
		if (isAdded() && !isDetached()) {
			adapter.clear();
			OptionDao optionDao = new OptionDao(getActivity());
			List<Product> myOptions = optionDao.queryAllUserOptions();
			if (myOptions != null && myOptions.size() > 0) {
				for (int i = 0; i < myOptions.size(); i++) {
					Product product = myOptions.get(i);
					adapter.add(product);
				}
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 获取自选股最新行情并写入本地数据库
	 */
	void getData() {
		// Runs on a worker thread and touches only the database, never the adapter. Any exception
		// is logged and swallowed, so the caller still goes on to post its message.
		try {
			OptionDao optionDao = new OptionDao(getActivity());
			List<Product> myOptions = optionDao.queryAllUserOptions();
			if (myOptions != null) {
				// Joins codes with commas and no trailing comma. For example, codes A, B and C
				// give "A,B,C".
				StringBuffer codeBuffer = new StringBuffer();
				for (int i = 0; i < myOptions.size(); i++) {
					codeBuffer.append(myOptions.get(i).getCode());
					if (i != myOptions.size() - 1) {
						codeBuffer.append(",");
					}
				}

				// An empty watchlist gives an empty string, so no request is made.
				if (codeBuffer.toString().trim().length() > 0) {
					List<Product> productList = KlineHepler.getProductNewData(
							getActivity(), codeBuffer.toString());
					if (productList != null) {

						OptionDao optionDaoRefresh = new OptionDao(
								getActivity());
						for (Product p : productList) {
							// Each returned quote is inserted or updated in place, and the
							// Handler's reload picks it up.
							optionDaoRefresh.addOrUpdate(p);
						}

					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
