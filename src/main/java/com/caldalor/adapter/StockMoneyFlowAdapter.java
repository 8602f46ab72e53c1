/*
 * Binds StockMoneyFlow rows, showing a label only on the first row, the name rendered from HTML,
 * the net amount with the 元 suffix, and the average change ratio as a percentage on a colored
 * badge.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.entity.StockMoneyFlow;
import com.caldalor.utils.AppViewHolder;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.NumberUtil;

import java.text.SimpleDateFormat;
import java.util.List;

public class StockMoneyFlowAdapter extends ArrayAdapter<StockMoneyFlow> {
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

 
	List<StockMoneyFlow> objects;
	Context context;
	public StockMoneyFlowAdapter(Context context, int resource,List<StockMoneyFlow> objects){
		super(context, resource, objects);
		this.objects=objects;
		this.context=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_stock_moneyflow, null);
		}
		
		final StockMoneyFlow item = objects.get(position);
		
		TextView tv_zijinlable=AppViewHolder.get(convertView, R.id.tv_zijinlable);
		TextView tv_name=AppViewHolder.get(convertView, R.id.tv_name);
		TextView tv_money = AppViewHolder.get(convertView, R.id.tv_money);
		TextView tv_rate = AppViewHolder.get(convertView, R.id.tv_rate);
		
		// The label is hidden at every other position because a recycled view may still carry it
		// from position 0.
		if(position ==0){
			tv_zijinlable.setVisibility(View.VISIBLE);
		}else {
			tv_zijinlable.setVisibility(View.GONE);
		}
		
		if(tv_name!=null){
			tv_name.setText(Html.fromHtml(ConvertUtil.NVL(item.getName(),"")));
		}
		
		if(tv_money!=null){
			tv_money.setText(NumberUtil.getMoneyString(item.getNetamount())+"元");
		}
		
		// Green is set first so that a recycled view never keeps red; only a ratio above zero
		// turns the badge red.
		tv_rate.setBackgroundResource(R.drawable.common_round_green);
		if(item.getAvg_changeratio()>0){
			tv_rate.setBackgroundResource(R.drawable.common_round_red);
		}
		
		
		// The ratio is a fraction scaled to a percentage. For example, 0.0123 is passed as 1.23 to
		// beautifulDouble with two digits, and then "%" is appended.
		tv_rate.setText(NumberUtil.beautifulDouble(item.getAvg_changeratio()*100, 2)+"%");
		
		return convertView;
	}

}
