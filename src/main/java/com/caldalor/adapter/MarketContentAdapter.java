/*
 * Binds market list rows for Product items: an item with a non-empty typeCode is drawn as a
 * section header, and any other item as a quote row. getView picks the layout from
 * getItemViewType, fills in the name, code, price and change text, and sets the header's more
 * control to start an activity. For headers whose typeCode is trade, gainian or diyu, and only
 * while type is zero or less, initSecondHead fills up to six extra slots from the item's own
 * sub-list, and each slot opens StockRanklistActivity.
 */
package com.caldalor.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.activity.market.AreaRanklistActivity;
import com.caldalor.activity.market.StockRanklistActivity;
import com.caldalor.entity.Product;
import com.caldalor.utils.AppViewHolder;
import com.caldalor.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class MarketContentAdapter extends ArrayAdapter<Product> {
	/**
	 * Set through setType. The header slot panels are bound only while this is zero or less, so
	 * any positive value skips them.
	 */
	int type = 0;
	int TYPE_TYPECODE = 0;
	int TYPE_CONTENT = 1;
	List<Product> objects;
	Context context;

	public MarketContentAdapter(Context context, int resource,
			List<Product> objects) {
		super(context, resource, objects);
		this.objects = objects;
		this.context = context;
	}
	@Override
	public int getItemViewType(int position) {
		// A row is a header when its typeCode, passed through NVL with an empty fallback, has any
		// characters. For example "trade" gives TYPE_TYPECODE (0), and "" gives TYPE_CONTENT (1).
		return ConvertUtil.NVL(getItem(position).getTypeCode(), "").length()>0?TYPE_TYPECODE:TYPE_CONTENT;
	}
	@Override
	public int getViewTypeCount() {
		// Two view types let the ListView recycle header rows and quote rows separately, so a
		// convertView passed in already has the layout that matches the row's type.
		return 2;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			if (getItemViewType(position) == TYPE_TYPECODE) {
				convertView = View.inflate(context,
						R.layout.item_market_typecode, null);
			} else {
				convertView = View.inflate(context,
						R.layout.item_market_content, null);
			}
		}
		
		final Product updownItem = objects.get(position);

		TextView tv_name = AppViewHolder.get(convertView, R.id.tv_name);
		View ll_more = AppViewHolder.get(convertView, R.id.ll_more);
		

		TextView tv_subname = AppViewHolder.get(convertView, R.id.tv_subname);
		TextView tv_price = AppViewHolder.get(convertView, R.id.tv_price);
		TextView tv_changeRate = AppViewHolder.get(convertView,
				R.id.tv_changeRate);
		
		
		if(type<=0){//非自选界面才有这一块操作
			if (getItemViewType(position) == TYPE_TYPECODE) {
				View head02 = convertView.findViewById(R.id.head02);
				View head03 = convertView.findViewById(R.id.head03);
				// Both panels are hidden on every bind because a recycled header view may still
				// show them from a row with another typeCode. They are shown again only for the
				// three codes below.
				head02.setVisibility(View.GONE);
				head03.setVisibility(View.GONE);
				
				if("trade".equals(updownItem.getTypeCode())
						||"gainian".equals(updownItem.getTypeCode())||"diyu".equals(updownItem.getTypeCode())){
					//只有这三个模块才需要显示
					head02.setVisibility(View.VISIBLE);
					head03.setVisibility(View.VISIBLE);
					
					initSecondHead(context,updownItem,head02, head03);
				}
			}

			
		}

		if (tv_name != null) {
			tv_name.setText(ConvertUtil.NVL(updownItem.getName(), ""));
		}

		if (ll_more != null) {
			ll_more.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					// A trade, gainian or diyu header opens AreaRanklistActivity with its name and
					// typeCode. Any other row opens StockRanklistActivity with type 0 and the list
					// API address. Each bind sets a new listener, so a recycled view acts on the
					// item it now shows.
					if("trade".equals(updownItem.getTypeCode())
							||"gainian".equals(updownItem.getTypeCode())||"diyu".equals(updownItem.getTypeCode())){
						Intent intent = new Intent();
						intent.setClass(context, AreaRanklistActivity.class);
						intent.putExtra("name", updownItem.getName());
						intent.putExtra("typeCode", updownItem.getTypeCode());
						
						context.startActivity(intent);
					}else{
						//更多按钮
						String api = "http://203.0.113.10:8011/api/updownlist.php";
						int t = 0;
						Intent intent = new Intent();
						intent.setClass(context,  StockRanklistActivity.class);
						intent.putExtra("name", updownItem.getName());
						intent.putExtra("typeCode", updownItem.getTypeCode());
						intent.putExtra("type", t);
						intent.putExtra("api", api);
						
						context.startActivity(intent);
					}

				}
			});
		}

		if (tv_subname != null) {
			tv_subname.setText(ConvertUtil.NVL(updownItem.getCode(), ""));
		}

		if (tv_price != null) {
			tv_price.setText(ConvertUtil.NVL(updownItem.getPrice(), ""));
			tv_price.setTextColor(context.getResources().getColor(
					R.color.black));
		}

		if (tv_changeRate != null) {
			try {
				// The sign comes from getChange(), or from getChangeRate() when NVL falls back to
				// it, but the text always shows getChangeRate(). For example, change "-0.35" with
				// rate "-1.2" gives "-1.2%" in color_opt_lt. Change "0.5" with rate "2.1" gives
				// "+2.1%" in color_opt_gt, and zero counts as not negative.
				String change = ConvertUtil.NVL(updownItem.getChange(),
						ConvertUtil.NVL(updownItem.getChangeRate(), ""));
				if (Double.parseDouble(change) < 0) {
					tv_changeRate.setTextColor(context.getResources().getColor(
							R.color.color_opt_lt));
					tv_changeRate
							.setText(ConvertUtil.NVL(
									updownItem.getChangeRate(), "") + "%");
				} else {
					tv_changeRate.setTextColor(context.getResources().getColor(
							R.color.color_opt_gt));
					tv_changeRate
							.setText("+"
									+ ConvertUtil.NVL(
											updownItem.getChangeRate(), "")
									+ "%");
				}
			} catch (Exception e) {
				// When the value does not parse, for example an empty string, the rate is shown
				// without "%". The text color is left unchanged, so a recycled view may keep the
				// previous row's color.
				tv_changeRate.setText(ConvertUtil.NVL(
						updownItem.getChangeRate(), ""));
				e.printStackTrace();
			}
		}
		return convertView;
	}
	
	
	/**
	 * Does nothing when the item, its sub-list or either header view is missing, or when the
	 * sub-list is empty. The six slots are gathered in a fixed order, three from head02 and then
	 * three from head03, so each slot index matches a sub-list index.
	 */
	void initSecondHead(final Context context,final Product p,View head02,View head03){
		if(p==null)
			return;
		
		try {
			
		List<Product> list = p.getList();
		
		if(list==null||list.size()==0)
			return;
		
		if(head02==null||head03==null)
			return;
		
		
		//头部交易细节
		List<LinearLayout> linearLayouts = new ArrayList<LinearLayout>();
		
		LinearLayout head02_pro_01 = (LinearLayout) head02.findViewById(R.id.head02_pro_01);
		linearLayouts.add(head02_pro_01);
		LinearLayout head02_pro_02 = (LinearLayout) head02.findViewById(R.id.head02_pro_02);
		linearLayouts.add(head02_pro_02);
		LinearLayout head02_pro_03 = (LinearLayout) head02.findViewById(R.id.head02_pro_03);
		linearLayouts.add(head02_pro_03);
		
		LinearLayout head03_pro_01 = (LinearLayout) head03.findViewById(R.id.head03_pro_01);
		linearLayouts.add(head03_pro_01);
		LinearLayout head03_pro_02 = (LinearLayout) head03.findViewById(R.id.head03_pro_02);
		linearLayouts.add(head03_pro_02);
		LinearLayout head03_pro_03 = (LinearLayout) head03.findViewById(R.id.head03_pro_03);
		linearLayouts.add(head03_pro_03);
		
		
		
		// Slot i shows list item i; slots past the end of the list are hidden. For example, with
		// four items, slots 0 to 3 are filled and slots 4 and 5 are hidden.
		for(int i=0;i<linearLayouts.size();i++){
			
			LinearLayout layout = linearLayouts.get(i);
			if(i>=list.size()){
				layout.setVisibility(View.GONE);
				continue;
			}
			layout.setVisibility(View.VISIBLE);
			

			
			final Product updownItem = list.get(i);
			
			layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//具体条目的点击事件
					
					int t = 1;//标志头部显示
					String api = "http://203.0.113.10:8011/api/updownlist.php";
					
					Intent intent = new Intent();
					intent.setClass(context,  StockRanklistActivity.class);
					intent.putExtra("name", updownItem.getTitle());
					intent.putExtra("typeCode", updownItem.getId());
					intent.putExtra("type", t);
					intent.putExtra("api", api);
					
					context.startActivity(intent);
					
				}
			});
			
			
			
			// Slots are read by child position: 0 is the title, 1 the rate, 2 the name and 3 the
			// change. Any exception, such as a child that is not a TextView, is caught by the
			// outer handler and leaves the remaining slots unbound.
			TextView tv_name = (TextView) layout.getChildAt(0);
			TextView tv_rate = (TextView) layout.getChildAt(1);
			
			TextView tv_subname = (TextView) layout.getChildAt(2);
			TextView tv_subrate=(TextView) layout.getChildAt(3);
			
			if(tv_name!=null)
				tv_name.setText(ConvertUtil
						.NVL(updownItem.getTitle(), ""));
			
			if(tv_rate!=null){
				String rate = ConvertUtil.NVL(updownItem.getRate(),"");
				try {
					// A rate that does not parse keeps the current color but is still shown with
					// "%". Zero and above use color_opt_gt.
					if(Double.parseDouble(rate)>=0){
						tv_rate.setTextColor(context.getResources().getColor(R.color.color_opt_gt));
					}else {
						tv_rate.setTextColor(context.getResources().getColor(R.color.color_opt_lt));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				tv_rate.setText(rate+"%");
			}
			if(tv_subname!=null)
				tv_subname.setText(ConvertUtil
					.NVL(updownItem.getName(), ""));
            
			if(tv_subrate!=null){
				String change = ConvertUtil.NVL(updownItem.getChange(),"");
				tv_subrate.setTextColor(context.getResources().getColor(R.color.color_opt_gt));//标红
				try {
					if(Double.parseDouble(change)<0){
						tv_subrate.setTextColor(context.getResources().getColor(R.color.color_opt_lt));//标绿
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				} catch (Resources.NotFoundException e) {
					e.printStackTrace();
				}
				// Change and change rate are joined by a slash. For example, change "-0.12" and
				// rate "-1.5" give "-0.12/-1.5%" in color_opt_lt.
				tv_subrate.setText(ConvertUtil
						.NVL(change, "")+"/"+ConvertUtil.NVL(updownItem.getChangeRate(),"")+"%");
			}
		}
		
		
		
		
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
