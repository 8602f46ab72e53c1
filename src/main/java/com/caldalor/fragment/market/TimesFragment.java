/*
 * Shows an intraday minute chart for one instrument, together with a five-level bid/ask panel and
 * a cross-line detail panel. onCreateView reads the previous close and the type from the
 * arguments, links the minute view to its cross-line overlay, and starts getData. getData's
 * background task fetches depth data (skipped when type is "1") and the minute candles. Its
 * onPostExecute then hides the loading mask, fills the depth rows through initFiveinfo and passes
 * the candles to the chart. Cross-line move events fill a panel owned by the host activity through
 * initCrossView, and hide events hide that panel. newDatas is written on the background thread and
 * read on the UI thread once the task finishes.
 */
package com.caldalor.fragment.market;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.activity.market.ProductDetailActivity;
import com.caldalor.datahelp.KlineHepler;
import com.caldalor.entity.StockNewData;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.kchart.chart.cross.KCrossLineView;
import com.caldalor.kchart.chart.minute.KMinuteView;
import com.caldalor.kchart.entity.KCandleObj;
import com.caldalor.kchart.listener.OnKCrossLineMoveListener;
import com.caldalor.kchart.listener.OnKLineTouchDisableListener;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.NumberUtil;

import java.text.NumberFormat;
import java.util.List;

/**
 * Implements OnKLineTouchDisableListener through event(), which asks the host activity to open the
 * landscape screen.
 */
public class TimesFragment extends BaseFragment implements OnKLineTouchDisableListener{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_times, null);
		
		// The "closed" argument is passed through ConvertUtil.NVL with "0" as the fallback, then
		// parsed. A non-numeric value would throw NumberFormatException here and abort view
		// creation.
		this.closed = Double.parseDouble(ConvertUtil.NVL(this.getArguments().getString("closed"),"0"));
		
		minuteView = (KMinuteView) view.findViewById(R.id.minuteView);
		crossLineView=(KCrossLineView) view.findViewById(R.id.crossLineView);
		// The chart draws its cross-line into this separate overlay view, so both must come from
		// the same inflated layout.
		minuteView.setCrossLineView(crossLineView);
		
		fiveD=(LinearLayout) view.findViewById(R.id.fivedaslayout);
		// Layouts without the five-level container return null and skip this block.
		if(fiveD!=null){
			String type=this.getArguments().getString("type");
			// The same type test in getData decides whether depth data is fetched, so the panel is
			// shown exactly when it can be filled.
			if(!"1".equals(type)){
				fiveD.setVisibility(View.VISIBLE);
			}else{
				fiveD.setVisibility(View.GONE);
			}
		}
		
		// Touch, and with it the cross-line, is enabled only in landscape. In portrait, touching
		// the chart does not move a cross-line.
		if(Configuration.ORIENTATION_LANDSCAPE == this.getResources().getConfiguration().orientation){
			//默认横屏的时候支持十字线
			minuteView.setTouchEnable(true);
		}else{
			minuteView.setTouchEnable(false);
		}
		minuteView.setOnKCrossLineMoveListener(new OnKCrossLineMoveListener() {
			
			@Override
			public void onCrossLineMove(KCandleObj object) {
				// A null candle is ignored, so the panel keeps its last values.
				if(object!=null){
					initCrossView(object);
				}
			}
			
			@Override
			public void onCrossLineHide() {
				// Both panels live in the activity's layout rather than this fragment's view, so
				// they are looked up through getActivity().
				View crossView=getActivity().findViewById(R.id.crosslineLayout);
				if(crossView!=null){
					crossView.setVisibility(View.GONE);
				}
				
				View crossView02=getActivity().findViewById(R.id.crosslineLayout02);
				if(crossView02!=null){
					crossView02.setVisibility(View.GONE);
				}
				
			}
		});
		
		// getData must run after minuteView and layoutLoding are assigned, because its
		// onPostExecute uses both.
		layoutLoding=view.findViewById(R.id.layoutLoding);
		getData();
		
		return view;
	}
	
	/**
	 * 点击横屏
	 */
	@Override
	public void event(){
		try{
			// If the host is not a ProductDetailActivity, the ClassCastException is caught and
			// only logged, so nothing happens.
			ProductDetailActivity act=(ProductDetailActivity) this.getActivity();
			act.startLandAct();
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 设置十字线视图
	 */
	void initCrossView(KCandleObj entity){
		if(entity!=null){
			View crossView=getActivity().findViewById(R.id.crosslineLayout);
			if(crossView!=null){
				crossView.setVisibility(View.VISIBLE);
			}
			// Showing the first panel while hiding the second keeps only one detail panel visible
			// at a time.
			View crossView02=getActivity().findViewById(R.id.crosslineLayout02);
			if(crossView02!=null){
				crossView02.setVisibility(View.GONE);
			}
			
			TextView tv_time=(TextView) crossView.findViewById(R.id.tv_time);
			if(tv_time!=null){
				tv_time.setText(entity.getTime());
			}
			
			TextView tv_open=(TextView) crossView.findViewById(R.id.tv_open);
			if(tv_open!=null){
				//设置涨跌幅颜色
				if (entity.getOpen() > closed) {
					tv_open.setTextColor(getResources().getColor(R.color.color_opt_gt));
				}else{
					tv_open.setTextColor(getResources().getColor(R.color.color_opt_lt));
				}
				tv_open.setText(entity.getOpen()+"");
			}
			
			TextView tv_high=(TextView) crossView.findViewById(R.id.tv_high);
			if(tv_high!=null){
				//设置涨跌幅颜色
				if (entity.getOpen() > closed) {
					tv_high.setTextColor(getResources().getColor(R.color.color_opt_gt));
				}else{
					tv_high.setTextColor(getResources().getColor(R.color.color_opt_lt));
				}
				tv_high.setText(entity.getHigh()+"");
			}
			
			TextView tv_low=(TextView) crossView.findViewById(R.id.tv_low);
			if(tv_low!=null){
				//设置涨跌幅颜色
				if (entity.getOpen() > closed) {
					tv_low.setTextColor(getResources().getColor(R.color.color_opt_gt));
				}else{
					tv_low.setTextColor(getResources().getColor(R.color.color_opt_lt));
				}
				tv_low.setText(entity.getLow()+"");
			}
			
			TextView tv_close=(TextView) crossView.findViewById(R.id.tv_close);
			if(tv_close!=null){
				//设置涨跌幅颜色
				if (entity.getOpen() > closed) {
					tv_close.setTextColor(getResources().getColor(R.color.color_opt_gt));
				}else{
					tv_close.setTextColor(getResources().getColor(R.color.color_opt_lt));
				}
				tv_close.setText(entity.getClose()+"");
			}
			
			TextView tv_vol=(TextView) crossView.findViewById(R.id.tv_vol);
			if(tv_vol!=null){
				//设置涨跌幅颜色
				if (entity.getOpen() > closed) {
					tv_vol.setTextColor(getResources().getColor(R.color.color_opt_gt));
				}else{
					tv_vol.setTextColor(getResources().getColor(R.color.color_opt_lt));
				}
				// Grouping is turned off, so a volume of 1234567 shows as "1234567" rather than
				// "1,234,567".
				NumberFormat f=NumberFormat.getInstance();
				f.setGroupingUsed(false);
				tv_vol.setText(f.format(entity.getVol()));
			}
		}
		
	}
	
	/**
	 * The bundle must carry "closed", "type" and "code". onCreateView and getData read these
	 * without checking that the arguments exist.
	 */
	public static TimesFragment newInstance(Bundle bundle) {
		TimesFragment f = new TimesFragment();
		f.setArguments(bundle);
		return f;
	}

	/**
	 * 分时
	 */
	KMinuteView minuteView;
	/**
	 * 十字线容器
	 */
	KCrossLineView crossLineView;
	/**
	 * 五档行情
	 */
	LinearLayout fiveD; 
	/**
	 * 五档数据
	 */
	StockNewData newDatas=null;
	/**
	 * 遮罩
	 */
	View layoutLoding;
	/**
	 * 获取分时数据
	 */
	void getData(){
		// The list is fetched off the UI thread, and the result is delivered to onPostExecute on
		// the UI thread.
		new AsyncTask<Void, Void, List<KCandleObj>>() {

			@Override
			protected List<KCandleObj> doInBackground(Void... params) {
				// Depth failures are caught separately, so the minute candles are still fetched
				// when depth loading fails.
				try {
					String type = getArguments().getString("type");
					if (!"1".equals(type)) {
						List<StockNewData> list = KlineHepler.getStockNewData(
								getActivity(), getArguments()
										.getString("code"));
						if (list != null && list.size() > 0) {
							// Only the first entry is used. An empty or null list leaves newDatas
							// null, and initFiveinfo then skips the panel.
							newDatas = list.get(0);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return KlineHepler.getMinuteKlines(getActivity(), getArguments().getString(
						"code"));
			}

			@Override
			protected void onPostExecute(List<KCandleObj> kLineEntities) {
				super.onPostExecute(kLineEntities);
				
				// The result is dropped if the fragment was removed while loading, because the
				// views and resources below need an attached fragment.
				if (!isAdded() || isDetached()){
					return;
				}
				
				if(layoutLoding!=null){
					layoutLoding.setVisibility(View.GONE);
				}
				
				minuteView.setVisibility(View.VISIBLE);
				
				//填充五档
				initFiveinfo();
				
				// The previous close is parsed again from the arguments, with the same fallback
				// used in onCreateView.
				minuteView.setZuoClosed(Double.parseDouble(ConvertUtil.NVL(getArguments().getString("closed"),"0")));
				// A null list still hides the loading mask but leaves the chart without candles.
				if (kLineEntities != null){
					minuteView.setkCandleObjList(kLineEntities);
				}
			}
		}.execute();
	}
	
	/**
	 * 初始化五档参数
	 */
	void initFiveinfo(){
		try{
			// Each row is a LinearLayout whose child 1 shows the price and child 2 the size, so
			// the layout must keep that child order. Prices go through beautifulDouble with 2
			// decimals. Sizes are divided by 100 in change and then passed to upDoubleToInt. Any
			// exception, such as a missing row, stops the remaining rows and is only logged.
			if(newDatas!=null){
						//sell5
						LinearLayout ll_sell_1=(LinearLayout) fiveD.findViewById(R.id.ll_sell_1);
						TextView tv_sell01=(TextView) ll_sell_1.getChildAt(1);
						TextView tv_sell01_s=(TextView) ll_sell_1.getChildAt(2);
						tv_sell01.setText(NumberUtil.beautifulDouble(newDatas.getSell_1(),2));
						tv_sell01_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_1_s())));
						
						LinearLayout ll_sell_2=(LinearLayout) fiveD.findViewById(R.id.ll_sell_2);
						TextView tv_sell02=(TextView) ll_sell_2.getChildAt(1);
						TextView tv_sell02_s=(TextView) ll_sell_2.getChildAt(2);
						tv_sell02.setText(NumberUtil.beautifulDouble(newDatas.getSell_2(),2));
						tv_sell02_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_2_s())));
						
						LinearLayout ll_sell_3=(LinearLayout) fiveD.findViewById(R.id.ll_sell_3);
						TextView tv_sell03=(TextView) ll_sell_3.getChildAt(1);
						TextView tv_sell03_s=(TextView) ll_sell_3.getChildAt(2);
						tv_sell03.setText(NumberUtil.beautifulDouble(newDatas.getSell_3(),2));
						tv_sell03_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_3_s())));
						
						LinearLayout ll_sell_4=(LinearLayout) fiveD.findViewById(R.id.ll_sell_4);
						TextView tv_sell04=(TextView) ll_sell_4.getChildAt(1);
						TextView tv_sell04_s=(TextView) ll_sell_4.getChildAt(2);
						tv_sell04.setText(NumberUtil.beautifulDouble(newDatas.getSell_4(),2));
						tv_sell04_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_4_s())));
						
						LinearLayout ll_sell_5=(LinearLayout) fiveD.findViewById(R.id.ll_sell_5);
						TextView tv_sell05=(TextView) ll_sell_5.getChildAt(1);
						TextView tv_sell05_s=(TextView) ll_sell_5.getChildAt(2);
						tv_sell05.setText(NumberUtil.beautifulDouble(newDatas.getSell_5(),2));
						tv_sell05_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getSell_5_s())));
						
						//buy5
						LinearLayout ll_buy_1=(LinearLayout) fiveD.findViewById(R.id.ll_buy_1);
						TextView tv_buy01=(TextView) ll_buy_1.getChildAt(1);
						TextView tv_buy01_s=(TextView) ll_buy_1.getChildAt(2);
						tv_buy01.setText(NumberUtil.beautifulDouble(newDatas.getBuy_1(),2));
						tv_buy01_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_1_s())));
						
						LinearLayout ll_buy_2=(LinearLayout) fiveD.findViewById(R.id.ll_buy_2);
						TextView tv_buy02=(TextView) ll_buy_2.getChildAt(1);
						TextView tv_buy02_s=(TextView) ll_buy_2.getChildAt(2);
						tv_buy02.setText(NumberUtil.beautifulDouble(newDatas.getBuy_2(),2));
						tv_buy02_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_2_s())));
						
						LinearLayout ll_buy_3=(LinearLayout) fiveD.findViewById(R.id.ll_buy_3);
						TextView tv_buy03=(TextView) ll_buy_3.getChildAt(1);
						TextView tv_buy03_s=(TextView) ll_buy_3.getChildAt(2);
						tv_buy03.setText(NumberUtil.beautifulDouble(newDatas.getBuy_3(),2));
						tv_buy03_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_3_s())));
						
						LinearLayout ll_buy_4=(LinearLayout) fiveD.findViewById(R.id.ll_buy_4);
						TextView tv_buy04=(TextView) ll_buy_4.getChildAt(1);
						TextView tv_buy04_s=(TextView) ll_buy_4.getChildAt(2);
						tv_buy04.setText(NumberUtil.beautifulDouble(newDatas.getBuy_4(),2));
						tv_buy04_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_4_s())));
						
						LinearLayout ll_buy_5=(LinearLayout) fiveD.findViewById(R.id.ll_buy_5);
						TextView tv_buy05=(TextView) ll_buy_5.getChildAt(1);
						TextView tv_buy05_s=(TextView) ll_buy_5.getChildAt(2);
						tv_buy05.setText(NumberUtil.beautifulDouble(newDatas.getBuy_5(),2));
						tv_buy05_s.setText(NumberUtil.upDoubleToInt(change(newDatas.getBuy_5_s())));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Null, blank or non-numeric strings give 0, and otherwise the parsed value is divided by 100.
	 * For example, "250" gives 2.5 and "  " gives 0.
	 */
	Double change(String stringDouble){
		try{
			if(stringDouble!=null&&stringDouble.trim().length()!=0){
				return Double.parseDouble(stringDouble)/100;
			}else{
				return Double.valueOf(0);
			}
		}catch(NumberFormatException e){
			e.printStackTrace();
			return Double.valueOf(0);
		}
		
	}
	
	/**
	 * 昨收
	 */
	double closed;

}
