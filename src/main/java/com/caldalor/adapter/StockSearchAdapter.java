/*
 * Binds Fmstock search results for the item_stock_search layout, splitting each code into a
 * colored exchange prefix and a symbol. Tapping the add icon saves the stock's name and code as a
 * Product through OptionDao.addOrUpdate and refreshes the list when that call returns true.
 * Setting type to TYPE_ITEM_SEARCH hides both add controls.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.dao.OptionDao;
import com.caldalor.entity.Product;
import com.caldalor.entity.stock.Fmstock;
import com.caldalor.utils.AppViewHolder;

import java.util.List;

public class StockSearchAdapter extends ArrayAdapter<Fmstock>{
	
	 /**
	  * Passed to setType to make the add text and icon invisible; the default type of 0 shows the
	  * icon instead.
	  */
	 public static  final int TYPE_ITEM_SEARCH=1;
	
	int type;
	List<Fmstock> objects;
	Context context;
	OptionDao dao;
	public StockSearchAdapter(Context context, int resource,List<Fmstock> objects){
		super(context, resource, objects);
		this.objects=objects;
		this.context=context;
		dao = new OptionDao(context);
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=View.inflate(context, R.layout.item_stock_search, null);
		}
		
		final Fmstock item = objects.get(position);
		TextView tv_name=AppViewHolder.get(convertView, R.id.title);
		TextView symbol = AppViewHolder.get(convertView, R.id.symbol);
		TextView symbol_head = AppViewHolder.get(convertView, R.id.symbol_head);
		TextView tv_add= AppViewHolder.get(convertView, R.id.tv_add);
		TextView ic_add = AppViewHolder.get(convertView, R.id.ic_add);
		
		tv_name.setText(item.getName());
		
		String codeString = item.getCode();
		if(!TextUtils.isEmpty(codeString)){
			
			// Split the same way as the optional list, so "sz000001" shows "SZ" on color_opt_gt_25
			// and "000001".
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
		
		// Both controls are reset on every bind so that a recycled view does not keep the other
		// mode's visibility. INVISIBLE, unlike GONE, keeps their space in the row.
		tv_add.setVisibility(View.GONE);
		ic_add.setVisibility(View.VISIBLE);
		if(type ==TYPE_ITEM_SEARCH){
			tv_add.setVisibility(View.INVISIBLE);
			ic_add.setVisibility(View.INVISIBLE);
		}
		
		ic_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the name and code are copied into the saved Product. On success,
				// notifyDataSetChanged makes the list redraw its visible rows.
				Product productObj = new Product();
				productObj.setName(item.getName());
				productObj.setCode(item.getCode());

				OptionDao dao = new OptionDao(context);
				boolean saved = dao.addOrUpdate(productObj);

				if (saved) {
					notifyDataSetChanged();
				}
			}
		});
		
		
		
		return convertView;
	}

}
