/*
 * Shows a five-day minute chart for a product and allows touch on it only in landscape.
 * onCreateView and onConfigurationChanged both set the touch flag from the orientation. getData
 * loads the days in the background, then flattens them into one candle list plus one axis title
 * per day for FiveDaysView. event() expects the host activity to be ProductDetailActivity and asks
 * it to open its landscape screen.
 */
package com.caldalor.fragment.market;

import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.caldalor.R;
import com.caldalor.activity.market.ProductDetailActivity;
import com.caldalor.datahelp.KlineHepler;
import com.caldalor.entity.FiveDaysKline;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.kchart.chart.fiveday.FiveDaysView;
import com.caldalor.kchart.entity.KCandleObj;
import com.caldalor.kchart.listener.OnKLineTouchDisableListener;
import com.caldalor.utils.ConvertUtil;

import java.util.ArrayList;
import java.util.List;

public class FiveDayKlineFragment extends BaseFragment implements OnKLineTouchDisableListener {
  FiveDaysView fiveDaysView;
  View layoutLoding;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_fivedayskline, null);
    fiveDaysView = (FiveDaysView) view.findViewById(R.id.fiveDaysView);
    // Touch is enabled only in landscape; in portrait the chart does not respond to touch.
    if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
      fiveDaysView.setTouchEnable(true);
    } else {
      fiveDaysView.setTouchEnable(false);
    }
    layoutLoding = view.findViewById(R.id.layoutLoding);
    getData();
    return view;
  }

  public static FiveDayKlineFragment newInstance(Bundle bundle) {
    FiveDayKlineFragment fg = new FiveDayKlineFragment();
    fg.setArguments(bundle);
    return fg;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (Configuration.ORIENTATION_LANDSCAPE == newConfig.orientation) {
      fiveDaysView.setTouchEnable(true);
    } else {
      fiveDaysView.setTouchEnable(false);
    }
  }

  @Override
  public void event() {
    try {
      ProductDetailActivity act = (ProductDetailActivity) getActivity();
      act.startLandAct();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  void getData(){
    new AsyncTask<Void,Void,List<FiveDaysKline>>(){

      @Override
      protected List<FiveDaysKline> doInBackground(Void... params) {
        // This fragment reads its stock key from the "code" argument, not "symbol".
        return KlineHepler.getFiveDaysKlines(getActivity(),getArguments().getString("code"));
      }

      @Override
      protected void onPostExecute(List<FiveDaysKline> kLineEntities) {
        super.onPostExecute(kLineEntities);
        if(!isAdded() || isDetached()){
          return;
        }
        if(layoutLoding != null){
          layoutLoding.setVisibility(View.GONE);
        }
        // The chart is shown and configured even for a null result; it then has only the line
        // color and the closed value set.
        fiveDaysView.setVisibility(View.VISIBLE);
        fiveDaysView.setTouchEnable(Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation);
        fiveDaysView.setLineColor(getActivity().getResources().getColor(R.color.kline_currentmin_line));
        // Without a "closed" argument the fallback "0" gives a reference close of 0.0.
        fiveDaysView.setClosed(Double.parseDouble(ConvertUtil.NVL(getArguments().getString("closed"),"0")));
        if(kLineEntities != null){
          List<KCandleObj> list = new ArrayList<>();
          List<String> titles = new ArrayList<>();
          // Days are concatenated in list order, so two days of 3 and 4 candles give 7 candles and
          // 2 titles.
          for(FiveDaysKline fiveDaysKline : kLineEntities){
            list.addAll(fiveDaysKline.getEntityList());
            titles.add(fiveDaysKline.getStrDate());
          }
          fiveDaysView.setxTitles(titles);
          fiveDaysView.setTimesList(list);
        }
      }
    }.execute();
  }
}
