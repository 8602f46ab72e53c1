/*
 * Loads a stock's company profile and shows it both as text fields and as a ProfitUpView chart.
 * onCreateView inflates the layout, caches the views, then starts getData. Its AsyncTask requests
 * the profile for the "symbol" argument in the background. Back on the main thread, a non-null
 * DesCompany goes to initValue for the text and to initProfitView for the chart. The cached view
 * fields are shared between setup and those callbacks.
 */
package com.caldalor.fragment.market;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.api.ApiConfig;
import com.caldalor.entity.response.CommonResponse;
import com.caldalor.entity.stock.DesCompany;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.kchart.chart.des.ProfitUpView;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.DisplayUtil;

import java.util.Map;

public class DesJibenmianFrag extends BaseFragment {
  public static final String TAG = "DesJibenmianFrag";
  View view = null;
  View contentView = null;
  ProfitUpView profitupView = null;
  View appprogressbar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.frag_stock_des_jibenmian,null);
    initView(view);
    getData();
    return view;
  }

  void initView(View view){
    appprogressbar = view.findViewById(R.id.appprogressbar);
    contentView = view.findViewById(R.id.contentView);
    contentView.setVisibility(View.GONE);
    // This may be null if the layout has no such id; initProfitView checks for that before
    // configuring it.
    profitupView = (ProfitUpView) view.findViewById(R.id.profitupView);
  }

  void getData(){
    new AsyncTask<Void,Void,DesCompany>(){
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        if(appprogressbar != null){
          appprogressbar.setVisibility(View.VISIBLE);
        }
      }

      @Override
      protected DesCompany doInBackground(Void... params) {
        try{
          // This request starts from ApiConfig.getCommonMap instead of an empty map, then adds
          // "code" and still passes the map through initParam.
          Map<String,String> map = ApiConfig.getCommonMap(getActivity());
          String symbol = getArguments().getString("symbol");
          map.put("code",symbol);
          map = ApiConfig.initParam(getActivity(), map);
          String url = ApiConfig.setParam4get("http://203.0.113.10:8011/api/stockcompany.php", map);
          String res = HttpClientHelper.getStringFromGet(getActivity(), url);
          Log.v(TAG,"res====" + res);
          if(res != null){
            CommonResponse<DesCompany> response = CommonResponse.fromJson(res,DesCompany.class);
            if(response != null){
              return response.getData();
            }
          }
        }catch (Exception e){
          e.printStackTrace();
        }
        // Every failure path (no body, no parsed response, an exception) yields null, which leaves
        // the content hidden.
        return null;
      }

      @Override
      protected void onPostExecute(DesCompany entity) {
        super.onPostExecute(entity);
        if(!isAdded() || isDetached()){
          return;
        }
        if(appprogressbar != null){
          appprogressbar.setVisibility(View.GONE);
        }
        if(entity != null){
          // Text fields are filled first; then the chart gets the same entity's nested data list.
          initValue(entity);
          initProfitView(entity);
        }
      }
    }.execute();
  }
  void initProfitView(DesCompany entity){
    if(entity != null && profitupView != null){
      // Sizes pass through DisplayUtil.dip2px with fixed inputs: 20 for the rect width, 2 for the
      // temp width, and 8 and 12 for the two text sizes.
      profitupView.setDesProfitList(entity.getData());
      profitupView.setRectWidth(DisplayUtil.dip2px(getActivity(),20));
      profitupView.setTempWidth(DisplayUtil.dip2px(getActivity(),2));
      // Colors and sizes read resources and the activity, which is valid here only because
      // onPostExecute has already checked that the fragment is added.
      profitupView.setColorDown(getResources().getColor(R.color.color_opt_lt));
      profitupView.setColorUp(getResources().getColor(R.color.color_opt_gt));
      profitupView.setTextSize(DisplayUtil.dip2px(getActivity(),8));
      profitupView.setTextSizeTime(DisplayUtil.dip2px(getActivity(),12));
      // postInvalidate requests a redraw, so the chart draws with the new list and settings.
      profitupView.postInvalidate();
    }
  }

  void initValue(DesCompany entity){
    if(entity != null){
      contentView.setVisibility(View.VISIBLE);
      TextView tv_companyName = (TextView) view.findViewById(R.id.tv_companyName);
      tv_companyName.setText(ConvertUtil.NVL(entity.getCompanyName(),"--"));

      TextView tv_marketDate = (TextView) view.findViewById(R.id.tv_marketDate);
      tv_marketDate.setText(ConvertUtil.NVL(entity.getMarketDate(),"--"));

      TextView tv_newTotalMoney = (TextView) view.findViewById(R.id.tv_newTotalMoney);
      // Only the total value gets a unit suffix; the other profile fields show the bare value, or
      // "--" as the fallback.
      tv_newTotalMoney.setText(ConvertUtil.NVL(entity.getNewTotalMoney(),"--") + "万元");

      TextView tv_plateName = (TextView) view.findViewById(R.id.tv_plateName);
      tv_plateName.setText(ConvertUtil.NVL(entity.getPlateName(),"--"));

      TextView tv_mainBusiness = (TextView) view.findViewById(R.id.tv_mainBusiness);
      tv_mainBusiness.setText(ConvertUtil.NVL(entity.getMainBusiness(),"--"));
    }
  }

}
