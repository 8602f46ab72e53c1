/*
 * Binds a Product row for the item_optional layout, showing the name, the code split into a
 * colored exchange prefix and the rest, the price, and the price change as a colored badge.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.entity.Product;
import com.caldalor.utils.AppViewHolder;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.NumberUtil;

import java.util.List;

public class OptionItemAdapter extends ArrayAdapter<Product>{

	List<Product> objects;
	Context context;
	public OptionItemAdapter(Context context, int resource,List<Product> objects){
		super(context, resource, objects);
		this.objects=objects;
		this.context=context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_optional, null);
		}
		
		final Product item = objects.get(position);
		
		TextView tv_name=AppViewHolder.get(convertView, R.id.title);
		TextView symbol = AppViewHolder.get(convertView, R.id.symbol);
		TextView symbol_head = AppViewHolder.get(convertView, R.id.symbol_head);
		TextView selling_rate = AppViewHolder.get(convertView, R.id.selling_rate);//卖价
		Button change_rate= AppViewHolder.get(convertView, R.id.change_rate);//涨跌
		
		tv_name.setText(item.getName());
		
		String codeString = item.getCode();
		if(!TextUtils.isEmpty(codeString)){
			
			// The first two characters are the prefix and the rest is the symbol, so "sh600000"
			// shows "SH" on pd_bottom_btn_selected and "600000". The prefix "sz" gets
			// color_opt_gt_25, and any other prefix gets color_08bebc.
			String codeHead = codeString.substring(0,2);
			String symbolString = codeString.substring(2);
			
			if("sh".equalsIgnoreCase(codeHead)){
				symbol_head.setText(codeHead.toUpperCase());
				symbol_head.setBackgroundColor(context.getResources().getColor(R.color.pd_bottom_btn_selected));
			}else if("sz".equalsIgnoreCase(codeHead)){
				symbol_head.setText(codeHead.toUpperCase());
				symbol_head.setBackgroundColor(context.getResources().getColor(R.color.color_opt_gt_25));
			}else{
				symbol_head.setText(codeHead.toUpperCase());
				symbol_head.setBackgroundColor(context.getResources().getColor(R.color.color_08bebc));
			}
			
			symbol.setText(symbolString);
		}
		
		// The change is price minus close price, with each read as "0" when missing. For example,
		// 10.50 minus 10.20 gives 0.30, which is passed to beautifulDouble with two digits. A
		// price that is present but not numeric throws NumberFormatException out of getView.
		double change = Double.parseDouble(ConvertUtil.NVL(item.getPrice(),"0"))
				-Double.parseDouble(ConvertUtil.NVL(item.getClosePrice(),"0"));// 股票涨跌
		if(change_rate!=null){
			change_rate.setText(NumberUtil.beautifulDouble(change, 2));
		}

		// Only a positive change gets the red badge; zero and negative changes get green.
		if(change>0){//涨
			change_rate.setBackgroundResource(R.drawable.common_round_red);
		}else{//跌
			change_rate.setBackgroundResource(R.drawable.common_round_green);
		}
		
		selling_rate.setText(ConvertUtil.NVL(item.getPrice(),"--"));
		
		return convertView;
	}

}
