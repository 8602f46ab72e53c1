/*
 * Loads a list of fund-flow entries for a stock and draws it twice: as a pie chart of up to four
 * summed slices and as a ZijinRectView bar chart. getData's AsyncTask fetches the list for the
 * "symbol" argument in the background. On the main thread, a non-empty list goes first to
 * initPieChar and then to initZijiRect. The pie slices treat entries 0 and 1 as one group and
 * entries 2 and 3 as another, each entry carrying an inflow and an outflow.
 */
package com.caldalor.fragment.market;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalor.R;
import com.caldalor.api.ApiConfig;
import com.caldalor.entity.response.CommonResponse4List;
import com.caldalor.entity.stock.DesProfit;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.kchart.chart.des.DesPieChart;
import com.caldalor.kchart.chart.des.ZijinRectView;
import com.caldalor.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DesZijinFrag extends BaseFragment {
  public static final String TAG = "DesZijinFrag";
  /**
   * The chart views and progress bar are cached by initView and later used from the AsyncTask
   * callbacks.
   */
  DesPieChart pieChart;
  ZijinRectView zijinRectView;
  View appprogressbar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.frag_stock_des_zijin,null);
    initView(view);
    getData();
    return view;
  }

  void initView(View view){
    appprogressbar = view.findViewById(R.id.appprogressbar);
    pieChart = (DesPieChart) view.findViewById(R.id.pieChart);
    zijinRectView = (ZijinRectView) view.findViewById(R.id.zijinRectView);
  }

  void getData(){
    new AsyncTask<Void,Void,List<DesProfit>>(){
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        if(appprogressbar != null){
          appprogressbar.setVisibility(View.VISIBLE);
        }
      }

      @Override
      protected List<DesProfit> doInBackground(Void... params) {
        try{
          Map<String,String> map = new LinkedHashMap<>();
          String symbol = getArguments().getString("symbol");
          map.put("code",symbol);
          map = ApiConfig.initParam(getActivity(), map);
          String url = ApiConfig.setParam4get("http://203.0.113.10:8011/api/stockmainforce.php", map);
          String res = HttpClientHelper.getStringFromGet(getActivity(), url);
          Log.v(TAG,"res====" + res);
          if(res != null){
            // The reply is parsed as a list response and its data list is returned unchanged; null
            // covers every failure.
            CommonResponse4List<DesProfit> response4List = CommonResponse4List.fromJson(res,DesProfit.class);
            if(response4List != null){
              return response4List.getData();
            }
          }
        }catch (Exception e){
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(List<DesProfit> list) {
        super.onPostExecute(list);
        if(!isAdded() || isDetached()){
          return;
        }
        if(appprogressbar != null){
          appprogressbar.setVisibility(View.GONE);
        }
        // A null or empty list leaves both charts unset; only the progress bar is hidden.
        if(list != null && list.size() > 0){
          initPieChar(list);
          initZijiRect(list);
        }
      }
    }.execute();
  }

  void initPieChar(List<DesProfit> list){
    if(list != null){
      List<DesProfit> data = new ArrayList<>();
      // With fewer than four entries no slice is built, and the pie chart receives an empty list.
      if(list.size() >= 4){
        DesProfit mainInEntity = new DesProfit();
        mainInEntity.setColor(getResources().getColor(R.color.des_zijin_main_in));
        mainInEntity.setTitle(getResources().getString(R.string.des_zijin_main_in));
        // The main inflow sums the inflows of entries 0 and 1, so inflows of 120 and 30 give a
        // slice of 150.
        mainInEntity.setValue(list.get(0).getInflow() + list.get(1).getInflow());
        // Only positive totals become slices, so a zero or negative sum is left out and the chart
        // can receive fewer than four slices.
        if(mainInEntity.getValue() > 0){
          data.add(mainInEntity);
        }

        DesProfit otherInEntity = new DesProfit();
        otherInEntity.setColor(getResources().getColor(R.color.des_zijin_other_in));
        otherInEntity.setTitle(getResources().getString(R.string.des_zijin_other_in));
        otherInEntity.setValue(list.get(2).getInflow() + list.get(3).getInflow());
        if(otherInEntity.getValue() > 0){
          data.add(otherInEntity);
        }

        // Slices are added in the order main in, other in, other out, main out, and setData
        // receives them in that order.
        DesProfit otherOutEntity = new DesProfit();
        otherOutEntity.setColor(getResources().getColor(R.color.des_zijin_other_out));
        otherOutEntity.setTitle(getResources().getString(R.string.des_zijin_other_out));
        otherOutEntity.setValue(list.get(2).getFlowOut() + list.get(3).getFlowOut());
        if(otherOutEntity.getValue() > 0){
          data.add(otherOutEntity);
        }

        DesProfit mainOutEntity = new DesProfit();
        mainOutEntity.setColor(getResources().getColor(R.color.des_zijin_main_out));
        mainOutEntity.setTitle(getResources().getString(R.string.des_zijin_main_out));
        mainOutEntity.setValue(list.get(0).getFlowOut() + list.get(1).getFlowOut());
        if(mainOutEntity.getValue() > 0){
          data.add(mainOutEntity);
        }

      }

      // pieChart is used without a null check, so the layout must contain R.id.pieChart.
      pieChart.setData(data);
      pieChart.postInvalidate();
    }
  }
  void initZijiRect(List<DesProfit> list){
    if(list != null && zijinRectView != null){
      // The bar chart gets the raw list rather than the summed slices; its down color is the
      // main-out color and its up color the main-in color, matching the pie.
      zijinRectView.setDesProfitList(list);
      zijinRectView.setRectWidth(DisplayUtil.dip2px(getActivity(),40));
      zijinRectView.setColorDown(getResources().getColor(R.color.des_zijin_main_out));
      zijinRectView.setColorUp(getResources().getColor(R.color.des_zijin_main_in));
      zijinRectView.setTextSize(DisplayUtil.dip2px(getActivity(),12));
      zijinRectView.setTextSizeTime(DisplayUtil.dip2px(getActivity(),12));
      zijinRectView.postInvalidate();
    }
  }

}
