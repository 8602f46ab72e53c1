/*
 * Shows a candlestick chart for one product, with an indicator drawn over the main chart and a
 * second indicator in a sub-chart, and loads the candles off the UI thread. onCreateView restores
 * the chosen indicators, builds the views and starts GetKlineDataTask. That task's onPostExecute
 * gives the candle list to the KLineView and applies the stored choices through the event4
 * methods. When the requested orientation is not portrait, a vertical RecyclerView of indicator
 * names lets the user switch indicators. Each click records the choice in lastTopNorm or
 * lastBottomNorm, so onSaveInstanceState can carry it across recreation. Cross-line callbacks from
 * the chart fill a price readout in the host activity, and event calls startLandAct on the host.
 */
package com.caldalor.fragment.market;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.caldalor.R;
import com.caldalor.activity.market.ProductDetailActivity;
import com.caldalor.api.ApiConfig;
import com.caldalor.config.AppSetting;
import com.caldalor.datahelp.KlineHepler;
import com.caldalor.entity.KlineCycle;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.kchart.chart.candle.KLineView;
import com.caldalor.kchart.chart.cross.KCrossLineView;
import com.caldalor.kchart.entity.KCandleObj;
import com.caldalor.kchart.entity.KLineNormal;
import com.caldalor.kchart.listener.OnKCrossLineMoveListener;
import com.caldalor.kchart.listener.OnKLineTouchDisableListener;
import com.caldalor.kchart.util.KParamConfig;
import com.caldalor.kchart.util.KParseUtils;
import com.caldalor.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Registered with the chart as its cross-line listener, so the chart calls back here while the
 * user drags or releases the cross line.
 */
public class KLineFragment extends BaseFragment implements OnKCrossLineMoveListener, OnKLineTouchDisableListener {

    public static final String TAG = "KLineFragment";
    private Activity mActivity;
    private GetKlineDataTask task;

    KLineView kLineView;
    KCrossLineView crossLineView;
    View layoutLoding = null;
    View layoutContent = null;

    /**
     * Candles fetched by GetKlineDataTask; every event4 method computes its indicator from this
     * list, so they need a successful load first.
     */
    List<KCandleObj> list;
    /**
     * Current sub-chart and main-chart indicator codes, seeded from settings or saved state and
     * replaced by clicks in the type list.
     */
    private int lastBottomNorm = KLineNormal.NORMAL_VOL;
    private int lastTopNorm = KLineNormal.NORMAL_SMA;
    public static final boolean drawBS = true;

    RecyclerView landRecycleViewType = null;

    List<KlineCycle> typeList = new ArrayList<>();
    /**
     * Row index treated as selected; binding that row stores its text view in selectTextView so
     * the next click can clear its selected state.
     */
    int selectPos = 0;
    View selectTextView = null;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    /**
     * Arguments are read in the background task: "code" picks the product and "cycle" picks the
     * endpoint.
     */
    public static KLineFragment newInstance(Bundle args) {
        KLineFragment fragment = new KLineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // These keys must match the reads in onCreateView, so a recreated fragment (for example
        // after rotation) keeps both indicator choices.
        bundle.putInt("toptype", lastTopNorm);
        bundle.putInt("bottomtype", lastBottomNorm);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The row order of the indicator list follows the order of these additions, seven entries
        // in all.
        typeList.add(new KlineCycle("SMA", KLineNormal.NORMAL_SMA, KLineNormal.NORMAL_SMA));
        typeList.add(new KlineCycle("EMA", KLineNormal.NORMAL_EMA, KLineNormal.NORMAL_EMA));
        typeList.add(new KlineCycle("BOLL", KLineNormal.NORMAL_BOLL, KLineNormal.NORMAL_BOLL));
        typeList.add(new KlineCycle("VOL", KLineNormal.NORMAL_VOL, KLineNormal.NORMAL_VOL));
        typeList.add(new KlineCycle("MACD", KLineNormal.NORMAL_MACD, KLineNormal.NORMAL_MACD));
        typeList.add(new KlineCycle("KDJ", KLineNormal.NORMAL_KDJ, KLineNormal.NORMAL_KDJ));
        typeList.add(new KlineCycle("RSI", KLineNormal.NORMAL_RSI, KLineNormal.NORMAL_RSI));

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView--");
        // The saved sub-chart setting is the default, and values in savedInstanceState override
        // it; the main chart falls back to SMA.
        lastBottomNorm = AppSetting.getInstance(getActivity()).getKlineNormalSubChart();

        if (savedInstanceState != null) {
            //横竖屏带值过去了
            lastTopNorm = savedInstanceState.getInt("toptype", KLineNormal.NORMAL_SMA);
            lastBottomNorm = savedInstanceState.getInt("bottomtype", lastBottomNorm);
        }

        View view = inflater.inflate(R.layout.fragment_kline_chart, null);
        initView(view);
        initListener();

        layoutContent = view.findViewById(R.id.layoutContent);
        layoutLoding = view.findViewById(R.id.layoutLoding);

        // The layouts are looked up before execute because onPreExecute runs synchronously inside
        // execute on this thread and toggles them.
        task = new GetKlineDataTask();
        task.execute();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling means onPostExecute is not called for this task, so the finished result never
        // touches views of a destroyed fragment.
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
        }
    }

    public void initView(View view) {
        kLineView = (KLineView) view.findViewById(R.id.klineView);
        crossLineView = (KCrossLineView) view.findViewById(R.id.crossLineView);

        // Links the cross-line overlay to the chart, which is what lets the chart report
        // onCrossLineMove and onCrossLineHide.
        kLineView.setCrossLineView(crossLineView);
        landRecycleViewType = (RecyclerView) view.findViewById(R.id.landRecycleViewType);

        int orientation = getActivity().getRequestedOrientation();
        // Any requested orientation other than portrait, including unspecified, enables touch and
        // tips.
        if (orientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            kLineView.setAxisTitlein(false);
            kLineView.setTouchEnable(true);
            kLineView.setShowTips(true);
            kLineView.postInvalidate();//横向时重新绘制
            if (landRecycleViewType != null) {
                landRecycleViewType.setVisibility(View.VISIBLE);
            }
        } else {
            kLineView.setAxisTitlein(false);
            kLineView.setTouchEnable(false);
            kLineView.setShowTips(false);
            kLineView.postInvalidate();
            if (landRecycleViewType != null) {
                landRecycleViewType.setVisibility(View.GONE);
            }
        }

        // The adapter shares typeList by reference, so anything the adapter does to its list also
        // changes the fragment's list.
        if (landRecycleViewType != null) {
            LinearLayoutManager manager = new LinearLayoutManager(getActivity());
            manager.setOrientation(LinearLayoutManager.VERTICAL);
            landRecycleViewType.setLayoutManager(manager);
            MyAdapter adapter = new MyAdapter(typeList);
            landRecycleViewType.setAdapter(adapter);

        }

        kLineView.setOnKCrossLineMoveListener(this);

    }

    public void initListener() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "onConfigurationChanged");
    }


    //根据数据双线和单独同步画图
    void event4MACD() {
        // MACD fills both the sub-chart line data and the stick data from the same three
        // parameters, then switches the sub-chart mode.
        kLineView.setSubLineData(KParseUtils.getMacdData(list, KParamConfig.getMacdTParam1(getActivity()), KParamConfig.getMacdTParam2(getActivity()), KParamConfig.getMacdKParam(getActivity())));
        kLineView.setSubList(KParseUtils.getMacdStickDatas(list, KParamConfig.getMacdTParam1(getActivity()), KParamConfig.getMacdTParam2(getActivity()), KParamConfig.getMacdKParam(getActivity())));
        kLineView.setSubNormal(KLineNormal.NORMAL_MACD);
    }

    /**
     * Only line data is set for KDJ; setSubNormal then tells the view which sub-chart to draw.
     */
    void event4KDJ() {
        kLineView.setSubLineData(KParseUtils.getKDJLinesDatas(list, KParamConfig.getKdjKParam(getActivity())));
        kLineView.setSubNormal(KLineNormal.NORMAL_KDJ);
    }

    /**
     * No data is computed here; only the sub-chart mode changes.
     */
    void event4VOL() {
        kLineView.setSubNormal(KLineNormal.NORMAL_VOL);
    }

    /**
     * RSI lines use three parameters from KParamConfig.
     */
    void event4RSI() {
        kLineView.setSubLineData(KParseUtils.getRsiLineDatas(list, KParamConfig.getRsiParam1(getActivity()), KParamConfig.getRsiParam2(getActivity()), KParamConfig.getRsiParam3(getActivity())));
        kLineView.setSubNormal(KLineNormal.NORMAL_RSI);
    }

    /**
     * The main-line setters replace the overlay and leave the sub-chart untouched.
     */
    void event4SMA() {

        kLineView.setMainLineData(KParseUtils.getSMAData(list, KParamConfig.getSmaParam1(getActivity()), KParamConfig.getSmaParam2(getActivity()), KParamConfig.getSmaParam3(getActivity())));
    }

    void event4BOLL() {
        kLineView.setMainLineData(KParseUtils.getBollData(list, KParamConfig.getBollTParam(getActivity()), KParamConfig.getBollKParam(getActivity())));
    }

    void event4EMA() {
        kLineView.setMainLineData(KParseUtils.getEMAData(list, KParamConfig.getEmaParam(getActivity())));
    }

    /**
     * Hides the first cross-line layout and shows the second, then writes open, high, low and
     * close of the touched candle into tv_crossinfo. All views are found in the host activity, not
     * in this fragment's view.
     */
    @Override
    public void onCrossLineMove(KCandleObj k) {
        View crossView = getActivity().findViewById(R.id.crosslineLayout);
        if (null != crossView) crossView.setVisibility(View.GONE);
        View crossView02 = getActivity().findViewById(R.id.crosslineLayout02);
        if (null != crossView02) crossView02.setVisibility(View.VISIBLE);
        TextView textView = (TextView) getActivity().findViewById(R.id.tv_crossinfo);
        String info = "开:" + k.getOpen() + "   高:" + k.getHigh() + "   低:" + k.getLow() + "   收:" + k.getClose();
        textView.setText(info);
    }

    /**
     * Both cross-line layouts are hidden when the chart reports the line gone.
     */
    @Override
    public void onCrossLineHide() {
        View crossView = getActivity().findViewById(R.id.crosslineLayout);
        if (null != crossView) crossView.setVisibility(View.GONE);
        View crossView02 = getActivity().findViewById(R.id.crosslineLayout02);
        if (null != crossView02) crossView02.setVisibility(View.GONE);
    }

    /**
     * Any failure, including a host that is not a ProductDetailActivity, is printed and ignored.
     */
    @Override
    public void event() {
        try {
            ProductDetailActivity act = (ProductDetailActivity) getActivity();
            act.startLandAct();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists indicator names and applies an indicator when its row is clicked.
     */
    class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {

        List<KlineCycle> types;

        public MyAdapter(List<KlineCycle> types) {
            this.types = types;
        }

        @Override
        public MyAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 使用自定义的布局文件作为Item
            View view = View.inflate(parent.getContext(), R.layout.product_land_klinetype_item, null);
            // 创建一个 ViewHolder 实例并且将视图作为它的view
            MyViewHolder holder = new MyViewHolder(view);
            // The RecyclerView may not be laid out yet, so zero sizes fall back to fixed dp values
            // before the height is split.
            int width = landRecycleViewType.getWidth();
            int height = landRecycleViewType.getHeight();
            if (width == 0) {
                width = DisplayUtil.dip2px(getActivity(), 50.0F);
            }
            if (height == 0) {
                height = DisplayUtil.dip2px(getActivity(), 40.0F);
            }
            // Height is shared evenly among the rows, e.g. a 700 px tall list with seven types
            // gives each row 100 px.
            height = height / types.size();
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
            view.setLayoutParams(params);

            return holder;
        }


        /**
         * Empties the shared typeList as well, since the adapter keeps the fragment's list rather
         * than a copy.
         */
        public void clear() {
            if (types != null) {
                types.clear();
                this.notifyDataSetChanged();
            }
        }

        /**
         * 将我们的数据与界面进行绑定
         */
        @Override
        public void onBindViewHolder(MyAdapter.MyViewHolder myViewHolder, int i) {
            if (myViewHolder.textView != null) {

                if (i == selectPos) {
                    selectTextView = myViewHolder.textView;
                }
                final int position = i;
                // The click clears the previous row's selected state and marks this one. It then
                // records the position and applies the row's indicator.
                myViewHolder.textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (selectTextView != null) {
                            selectTextView.setSelected(false);
                        }
                        selectTextView = v;
                        selectTextView.setSelected(true);
                        selectPos = position;
                        if (selectTextView != null && landRecycleViewType != null) {
                            landRecycleViewType.scrollToPosition(position);
                        }

                        int code = types.get(position).getNormal();
                        // Codes below 100 are stored as the main-chart choice and all others as
                        // the sub-chart choice; these are the values onSaveInstanceState keeps.
                        if (code < 100) lastTopNorm = code; else lastBottomNorm = code;
                        // Each of the seven indicator codes maps to one event4 method; any other
                        // code only updates the stored choice.
                        if (code == KLineNormal.NORMAL_VOL) {
                            event4VOL();
                        } else if (code == KLineNormal.NORMAL_KDJ) {
                            event4KDJ();
                        } else if (code == KLineNormal.NORMAL_RSI) {
                            event4RSI();
                        } else if (code == KLineNormal.NORMAL_MACD) {
                            event4MACD();
                        } else if (code == KLineNormal.NORMAL_SMA) {
                            event4SMA();
                        } else if (code == KLineNormal.NORMAL_EMA) {
                            event4EMA();
                        } else if (code == KLineNormal.NORMAL_BOLL) {
                            event4BOLL();
                        }


                    }
                });
                myViewHolder.textView.setText(types.get(i).getName());
            }

        }

        /**
         * 返回item的总数
         */
        @Override
        public int getItemCount() {
            return types.size();
        }

        /**
         * 定义我们的ViewHolder
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            TextView textView;

            public MyViewHolder(View itemView) {
                super(itemView);
                textView = (TextView) itemView.findViewById(R.id.item_name);
            }
        }
    }


    /**
     * Fetches candles in doInBackground and reports "SUCCESS" or "ERROR" to onPostExecute, which
     * draws the chart or shows a failure toast.
     */
    class GetKlineDataTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The content is hidden while loading and the progress layout is shown; onPostExecute
            // reverses this.
            if (layoutContent != null) {
                //隐藏
                layoutContent.setVisibility(View.INVISIBLE);
            }
            if (layoutLoding != null) {
                //显示进度条
                layoutLoding.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                getArguments().getString("source");
                String code = getArguments().getString("code");
                //CYCLE  月周日
                String argCycle = getArguments().getString("cycle");
                // "DAY", "WEEK" and "MONTH" pick the endpoint; a null or any other cycle keeps the
                // daily one.
                String url = "http://203.0.113.10:8011/api/stockdays.php";
                if ("DAY".equals(argCycle)) {
                    url = "http://203.0.113.10:8011/api/stockdays.php";
                } else if ("WEEK".equals(argCycle)) {
                    url = "http://203.0.113.10:8011/api/stockweeks.php";
                } else if ("MONTH".equals(argCycle)) {
                    url = "http://203.0.113.10:8011/api/stockmonths.php";
                }
                // ApiConfig.initParam returns the map that is sent, so its result replaces param.
                Map<String, String> param = new LinkedHashMap<>();
                param.put("code", code);
                param = ApiConfig.initParam(getActivity(), param);
                // The list is written on the background thread and read in onPostExecute on the UI
                // thread.
                list = KlineHepler.getKlines(getActivity(), url, param);
            } catch (Exception e) {
                e.printStackTrace();
                return "ERROR";
            }
            // A null or empty list counts as a failure, as does any exception above.
            if (list != null && list.size() > 0) {
                return "SUCCESS";
            }
            return "ERROR";
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // Stops early when the fragment is no longer added or is detached, since the code
            // below uses getActivity and the views.
            if (!(isAdded() && !isDetached())) {
                return;
            }

            if (layoutContent != null) {
                //显示
                layoutContent.setVisibility(View.VISIBLE);
            }
            if (layoutLoding != null) {
                //隐藏
                layoutLoding.setVisibility(View.GONE);
            }

            if ("SUCCESS".equals(s)) {
                if (landRecycleViewType != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    landRecycleViewType.setVisibility(View.VISIBLE);
                }
                // The candles are set before any indicator so the event4 methods draw on the new
                // data. EMA and BOLL are restored as the main choice and anything else falls back
                // to SMA. Only VOL, KDJ, RSI and MACD change the sub-chart; any other stored code
                // leaves it as the view had it.
                kLineView.setkCandleObjList(list);
                //均线
                if (lastTopNorm == KLineNormal.NORMAL_EMA) {
                    event4EMA();
                } else if (lastTopNorm == KLineNormal.NORMAL_BOLL) {
                    event4BOLL();
                } else {
                    event4SMA();
                }
                //默认的底部
                if (lastBottomNorm == KLineNormal.NORMAL_VOL) {
                    event4VOL();
                } else if (lastBottomNorm == KLineNormal.NORMAL_KDJ) {
                    event4KDJ();
                } else if (lastBottomNorm == KLineNormal.NORMAL_RSI) {
                    event4RSI();
                } else if (lastBottomNorm == KLineNormal.NORMAL_MACD) {
                    event4MACD();
                }

            } else if ("ERROR".equals(s)) {
                // On failure the content stays hidden even though the loading layout was just
                // removed above.
                Toast.makeText(getActivity(), "获取数据失败", Toast.LENGTH_SHORT).show();
                if (layoutContent != null) {
                    //隐藏
                    layoutContent.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

}
