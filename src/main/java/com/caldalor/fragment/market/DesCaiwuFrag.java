/*
 * Loads one stock's earnings, income, expenditure and profit figures and shows them as labelled
 * text. onCreateView inflates the layout, hides the content area and starts getData. getData's
 * AsyncTask builds a request from the "symbol" argument off the main thread, parses the reply into
 * a DesCaiwu and hands it to initValue on the main thread. The fields view, contentView and
 * appprogressbar are set in onCreateView and read later by the task callbacks, so initView must
 * run before getData.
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
import com.caldalor.entity.stock.DesCaiwu;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.utils.ConvertUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public class DesCaiwuFrag extends BaseFragment {
  public static final String TAG = "DesCaiwuFrag";
  /**
   * Root of the inflated layout; initValue looks up every TextView through it, so it must still be
   * set when the task finishes.
   */
  View view = null;
  View contentView = null;
  View appprogressbar;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    view = inflater.inflate(R.layout.frag_stock_des_caiwu,null);
    initView(view);
    getData();
    return view;
  }

  void initView(View view){
    appprogressbar = view.findViewById(R.id.appprogressbar);
    contentView = view.findViewById(R.id.contentView);
    // The content stays hidden until initValue receives a non-null result; when the request fails
    // it is never shown and only the progress bar disappears.
    contentView.setVisibility(View.GONE);
  }

  void getData(){
    new AsyncTask<Void,Void,DesCaiwu>(){
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        if(appprogressbar != null){
          appprogressbar.setVisibility(View.VISIBLE);
        }
      }

      @Override
      protected DesCaiwu doInBackground(Void... params) {
        try{
          Map<String,String> map = new LinkedHashMap<>();
          // The stock key is read from the fragment arguments under "symbol" and sent as the
          // "code" query parameter.
          String symbol = getArguments().getString("symbol");
          map.put("code",symbol);
          // The map returned by initParam replaces the local one, so the URL is built from
          // whatever map it hands back.
          map = ApiConfig.initParam(getActivity(), map);
          String url = ApiConfig.setParam4get("http://203.0.113.10:8011/api/stockprofits.php", map);
          String res = HttpClientHelper.getStringFromGet(getActivity(), url);
          Log.v(TAG,"res====" + res);
          // A null body, a null parsed response or any caught exception all end in a null return,
          // which onPostExecute treats as no data.
          if(res != null){
            CommonResponse<DesCaiwu> response = CommonResponse.fromJson(res,DesCaiwu.class);
            if(response != null){
              return response.getData();
            }
          }
        }catch (Exception e){
          e.printStackTrace();
        }
        return null;
      }

      @Override
      protected void onPostExecute(DesCaiwu entity) {
        super.onPostExecute(entity);
        // The task can finish after the fragment has left its activity; returning here keeps the
        // callback from touching views and resources then.
        if(!isAdded() || isDetached()){
          return;
        }
        if(appprogressbar != null){
          appprogressbar.setVisibility(View.GONE);
        }
        if(entity != null){
          initValue(entity);
        }
      }
    }.execute();
  }

  void initValue(DesCaiwu caiwu){
    if(caiwu != null){
      contentView.setVisibility(View.VISIBLE);

      TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
      // The update date goes in parentheses after the title text, with an empty NVL fallback so no
      // placeholder appears inside them.
      tv_title.setText("利润表("+ConvertUtil.NVL(caiwu.getUpdateDate(),"")+")");

      TextView tv_perEarnings = (TextView) view.findViewById(R.id.tv_perEarnings);
      // Each remaining field uses "--" as its NVL fallback and always gets its unit suffix
      // appended, so a missing rate still shows as "--%".
      tv_perEarnings.setText(ConvertUtil.NVL(caiwu.getPerEarnings(),"--") + "元");

      TextView tv_incomeRate = (TextView) view.findViewById(R.id.tv_incomeRate);
      tv_incomeRate.setText(ConvertUtil.NVL(caiwu.getIncomeRate(),"--") + "%");

      TextView tv_expenditureRate = (TextView) view.findViewById(R.id.tv_expenditureRate);
      tv_expenditureRate.setText(ConvertUtil.NVL(caiwu.getExpenditureRate(),"--") + "%");

      TextView tv_profitRate = (TextView) view.findViewById(R.id.tv_profitRate);
      tv_profitRate.setText(ConvertUtil.NVL(caiwu.getProfitRate(),"--") + "%");

      TextView tv_totalIncome = (TextView) view.findViewById(R.id.tv_totalIncome);
      tv_totalIncome.setText(ConvertUtil.NVL(caiwu.getTotalIncome(),"--") + "万元");

      TextView tv_totalExpenditure = (TextView) view.findViewById(R.id.tv_totalExpenditure);
      tv_totalExpenditure.setText(ConvertUtil.NVL(caiwu.getTotalExpenditure(),"--") + "万元");

      TextView tv_netProfit = (TextView) view.findViewById(R.id.tv_netProfit);
      tv_netProfit.setText(ConvertUtil.NVL(caiwu.getNetProfit(),"--") + "万元");

      TextView tv_otherIncome = (TextView) view.findViewById(R.id.tv_otherIncome);
      tv_otherIncome.setText(ConvertUtil.NVL(caiwu.getOtherIncome(),"--") + "万元");

      TextView tv_totalOtherIncome = (TextView) view.findViewById(R.id.tv_totalOtherIncome);
      tv_totalOtherIncome.setText(ConvertUtil.NVL(caiwu.getTotalOtherIncome(),"--") + "万元");
    }
  }

}
