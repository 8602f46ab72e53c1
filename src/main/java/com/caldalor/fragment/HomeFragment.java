/*
 * Drives a home screen. On activity creation it requests a banner category and a list category
 * through CategoryListManager, and fills the slider and listView from their callbacks. While the
 * screen is visible, a quote refresh loop runs. The handler starts a worker thread, getData
 * fetches quotes into firstResponse, and a MESSAGE_INIT_FIR message brings initFirstHead back onto
 * the handler's thread to redraw three quote slots. The thread then re-posts MSG_REFRESH_REPEAT
 * after the configured interval. Visibility changes clear the loop and restart it, and checkMap
 * keeps each code's last price so that a price change can flash.
 */
package com.caldalor.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.activity.LiveActivity;
import com.caldalor.activity.MessageActivity;
import com.caldalor.activity.MessageDetailActivity;
import com.caldalor.activity.TfVideoActivity;
import com.caldalor.activity.WebActivity;
import com.caldalor.activity.YanbaoActivity;
import com.caldalor.activity.market.ProductDetailActivity;
import com.caldalor.activity.market.StockSearchActivity;
import com.caldalor.adapter.CategoryListAdapter;
import com.caldalor.api.ApiConfig;
import com.caldalor.config.AppSetting;
import com.caldalor.entity.CategoryList;
import com.caldalor.entity.Product;
import com.caldalor.entity.UserEntity;
import com.caldalor.entity.response.CommonResponse4List;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.CategoryListManager;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.ShowToast;
import com.caldalor.views.ComTitleView;
import com.caldalor.views.LinearListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click listener for the shortcut tiles and as the slider click listener for
 * banner images.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, BaseSliderView.OnSliderClickListener {
    private ComTitleView mComTitleView;

    private SliderLayout slider;

    /**
     * Container of the three quote slots; initFirstHead sets it VISIBLE once a non-empty product
     * list arrives.
     */
    View headerViewItems;

    private View layout_message;
    private View layout_kt;
    private View layout_yj;
    private View layout_jg;
    private View layout_open;
    private View layout_view;
    private LinearListView listView;
    private boolean isClear = false;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A saved bundle means the fragment is being recreated. The hidden flag written in
        // onSaveInstanceState is reapplied so that a fragment hidden before recreation stays
        // hidden.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("isHidden");
            if (isHidden) {
                getFragmentManager().beginTransaction().hide(this).commit();
            }
        }
        // Both loads start here because their callbacks write into slider and listView. Fragment
        // lifecycle runs onViewCreated, and so initView, before this method, so those fields are
        // already set.
        loadBanner();
        loadCategoryList();
    }

    private void loadBanner() {
        CategoryListManager manager = new CategoryListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CategoryList>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String msg, int code) {
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(CategoryList result) {
                // The response can arrive after the fragment has left its activity. Without this
                // check, getActivity would be null when the slider views are built.
                if (!HomeFragment.this.isAdded()) return;
                if (result != null) {
                    List<CategoryList.CategoryContent> categoryList = result.CatgoryContentList;
                    // Adds one slider page per content item. The image address is the upload
                    // folder plus the first attr's stored file name. An item with null or empty
                    // attrs still adds a page, only with no image set.
                    for (int i = 0; i < categoryList.size(); i++) {
                        CategoryList.CategoryContent content = categoryList.get(i);
                        DefaultSliderView defaultSliderView = new DefaultSliderView(getActivity());
                        List<CategoryList.AttrsEntity> attrs = content.attrs;
                        if (attrs != null && attrs.size() != 0)
                            defaultSliderView.image("http://203.0.113.10/admin/resources/upload/" + attrs.get(0).newName).setScaleType(DefaultSliderView.ScaleType.Fit).setOnSliderClickListener(HomeFragment.this);

                        slider.addSlider(defaultSliderView);

                    }
                    // Transformer, indicator and a 3000 ms page duration are applied once, after
                    // all pages have been added.
                    slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
                    slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    slider.setDuration(3000);
                }
            }
        });
        manager.loadCategoryList("193");
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the isHidden check in onActivityCreated.
        outState.putBoolean("isHidden", isHidden());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    void initView(View view) {

        mComTitleView = (ComTitleView) view.findViewById(R.id.main_title);
        slider = (SliderLayout) view.findViewById(R.id.slider);
        headerViewItems = view.findViewById(R.id.market_head);
        layout_view = view.findViewById(R.id.layout_view);
        layout_view.setOnClickListener(this);
        layout_yj = view.findViewById(R.id.layout_yj);
        layout_kt = view.findViewById(R.id.layout_kt);
        layout_jg = view.findViewById(R.id.layout_jg);
        layout_open = view.findViewById(R.id.layout_open);
        layout_yj.setOnClickListener(this);
        layout_kt.setOnClickListener(this);
        layout_jg.setOnClickListener(this);
        layout_open.setOnClickListener(this);
        layout_message = view.findViewById(R.id.layout_message);
        layout_message.setOnClickListener(this);
        listView = (LinearListView) view.findViewById(R.id.listView);

        // The title bar's right-hand action opens stock search.
        mComTitleView.setOnRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), StockSearchActivity.class));
            }
        });
    }

    /**
     * Latest parsed quote response. getData writes it on the worker thread, and the handler and
     * the refresh checks read it. Null means no quotes have loaded yet, which forces a load
     * whatever the refresh window says.
     */
    CommonResponse4List firstResponse;

    public static final int MESSAGE_INIT_FIR = 1;// 第一条请求
    public static final int MESSAGE_INIT_SEC = 2;// 第二条请求
    public static final int MSG_REFRESH = 10;
    // 再次刷新
    public static final int MSG_REFRESH_REPEAT = 11;

    /**
     * Fills at most three fixed slots from the first three products, hiding any slot with no
     * product; with a two-item list, the third slot becomes GONE. An empty or null list returns
     * before the header is made visible. Any exception is caught and printed, so a failure leaves
     * the header partly filled instead of crashing.
     */
    void initFirstHead(List<Product> list) {
        try {
            if (list == null || list.size() == 0) {
                return;
            }
            headerViewItems.setVisibility(View.VISIBLE);
            List<LinearLayout> linearLayouts = new ArrayList<>();
            View head01 = headerViewItems.findViewById(R.id.head01);
            LinearLayout pro_01 = (LinearLayout) head01.findViewById(R.id.pro_01);
            linearLayouts.add(pro_01);
            LinearLayout pro_02 = (LinearLayout) head01.findViewById(R.id.pro_02);
            linearLayouts.add(pro_02);
            LinearLayout pro_03 = (LinearLayout) head01.findViewById(R.id.pro_03);
            linearLayouts.add(pro_03);
            for (int i = 0; i < linearLayouts.size(); i++) {
                LinearLayout layout = linearLayouts.get(i);

                if (i >= list.size()) {

                    layout.setVisibility(View.GONE);
                    continue;
                }
                layout.setVisibility(View.VISIBLE);
                final Product optional = list.get(i);

                try {
                    // The first time a code is seen, its price is stored, so the comparison below
                    // is equal and nothing flashes. After that, a price of 10.5 against a stored
                    // 10.0 flashes red, 9.8 flashes green, and the new price is stored for the
                    // next round.
                    if (!checkMap.containsKey(optional.getCode())) {
                        checkMap.put(optional.getCode(), Double.parseDouble(optional.getPrice()));
                    }
                    if (Double.parseDouble(optional.getPrice()) > checkMap.get(optional.getCode())) {
                        // 闪烁 红色背景
                        layout.setBackgroundResource(R.drawable.stock_ani_red);
                        AnimationDrawable animationDrawable = (AnimationDrawable) layout.getBackground();
                        // Stopping before starting makes the frame animation restart from its
                        // first frame, even if a previous flash is still running.
                        animationDrawable.stop();
                        animationDrawable.start();
                    } else if (Double.parseDouble(optional.getPrice()) < checkMap.get(optional.getCode())) {
                        // 闪烁 绿色背景
                        layout.setBackgroundResource(R.drawable.stock_ani_green);
                        AnimationDrawable animationDrawable = (AnimationDrawable) layout.getBackground();
                        animationDrawable.stop();
                        animationDrawable.start();
                    }
                    checkMap.put(optional.getCode(), Double.parseDouble(optional.getPrice()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // optional is final, so the listener opens the detail screen with this round's
                // product. Each refresh replaces the listener with one holding the newer product.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
                        intent.putExtra("object", optional);
                        startActivity(intent);
                    }
                });

                // The slot's first three children are taken as the name, price and change text
                // views, in that order. getChildAt returns null for a missing index, and the null
                // checks then skip that field.
                TextView tv_name = (TextView) layout.getChildAt(0);
                TextView tv_price = (TextView) layout.getChildAt(1);
                TextView tv_rate = (TextView) layout.getChildAt(2);
                if (tv_name != null) {
                    tv_name.setText(ConvertUtil.NVL(optional.getName(), ""));
                }
                if (tv_price != null) {
                    tv_price.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    tv_price.setText(ConvertUtil.NVL(optional.getPrice(), ""));
                }
                if (tv_rate != null) {
                    // Both texts start in the up color, and a negative change such as -0.12
                    // switches price and change to the down color. A non-numeric change, such as
                    // an empty string, is caught and leaves the up color. The final text reads
                    // change/rate%, for example -0.12/-1.05%.
                    String change = ConvertUtil.NVL(optional.getChange(), "");
                    tv_rate.setTextColor(getResources().getColor(R.color.color_opt_gt));
                    try {
                        if (Double.parseDouble(change) < 0) { // 负

                            if (tv_price != null) {
                                tv_price.setTextColor(getResources().getColor(R.color.color_opt_lt));
                            }

                            tv_rate.setTextColor(getResources().getColor(R.color.color_opt_lt));
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    tv_rate.setText(ConvertUtil.NVL(optional.getChange(), "") + "/" + ConvertUtil.NVL(optional.getChangeRate(), "") + "%");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Last seen price per product code, kept across refreshes for the lifetime of this fragment
     * instance.
     */
    Map<String, Double> checkMap = new HashMap<>();

    @Override
    public void onFragmentVisible(boolean visible) {
        // isVisible is set first because sendHandler and the worker thread read it to decide
        // whether to keep refreshing.
        isVisible = visible;
        super.onFragmentVisible(visible);
        // 不管当前界面是何状态, 清除刷新消息
        handler.removeMessages(MSG_REFRESH_REPEAT);
        // Becoming visible restarts the loop at once. Becoming hidden only leaves it stopped: a
        // worker thread already running sees isVisible false and does not reschedule.
        if (visible) {
            sendHandler();
        }
    }

    /**
     * Removing pending messages first keeps at most one refresh message queued, so repeated calls
     * do not stack parallel loops. A round is requested only when nothing has loaded yet or
     * AppSetting reports that the refresh window is open.
     */
    void sendHandler() {
        handler.removeMessages(MSG_REFRESH_REPEAT);
        if (isVisible) {
            AppSetting appSetting = AppSetting.getInstance(getActivity());
            if (firstResponse == null || appSetting.isInRefreshTime()) {
                handler.sendEmptyMessage(MSG_REFRESH_REPEAT);
            }
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that constructs it. Messages sent from
     * the worker thread are therefore handled there, and the view updates in initFirstHead run on
     * that thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_INIT_FIR:
                    if (firstResponse != null && firstResponse.isSuccess()) {
                        initFirstHead(firstResponse.getData());
                    }
                    break;
                // Each repeat message spawns a fresh worker thread, and that thread schedules the
                // next message itself.
                case MSG_REFRESH_REPEAT:
                    startThread(MSG_REFRESH_REPEAT);
                    break;
            }
        }
    };

    boolean isVisible = false;

    /**
     * The fetch runs first, and the checks after it only decide whether to schedule another round.
     * The loop ends if the fragment is detached or hidden, if data is present and the refresh
     * window is closed, or if data is present and the refresh time is -1; a time of -1 therefore
     * means load once and stop.
     */
    protected void startThread(final int msgWhat) {
        Thread thread = new Thread() {
            public void run() {
                getData();
                if (isDetached()) {
                    // Fragment 已分离时，结束线程
                    return;
                }
                if (!isVisible) {
                    return;
                }
                if (firstResponse == null || AppSetting.getInstance(getActivity()).isInRefreshTime()) {
                } else {
                    return;
                }
                if (firstResponse != null) {
                    if (AppSetting.getInstance(getActivity()).getAppRefreshTime() == -1) {
                        return;
                    }
                }
                if (msgWhat == MSG_REFRESH) {
                    handler.sendEmptyMessage(msgWhat);
                }
                if (msgWhat == MSG_REFRESH_REPEAT) {
                    handler.removeMessages(msgWhat);
                    // The refresh time is in seconds: a value of 5 schedules the next round 5000
                    // ms later. The removal just before sending keeps a single pending message.
                    handler.sendEmptyMessageDelayed(msgWhat, AppSetting.getInstance(getActivity()).getAppRefreshTime() * 1000);
                }
            }
        };
        thread.start();
    }

    int page = 1;

    /**
     * Builds the request parameters with ApiConfig, posts them synchronously on the calling
     * thread, and parses the reply as a list of Product. A null reply keeps the previous
     * firstResponse and sends no message. An exception is printed and also leaves the old data in
     * place.
     */
    void getData() {
        try {
            Map<String, String> map = ApiConfig.initParam(getActivity(), null);
            String res = HttpClientHelper.getStringFromPost(getActivity(), "http://203.0.113.10:8011/api/stockindexlist.php", map);
            if (res != null) {
                firstResponse = CommonResponse4List.fromJson(res, Product.class);
                // initFirstHead touches views, so it is reached through the handler instead of
                // being called from this worker thread.
                handler.sendEmptyMessage(MESSAGE_INIT_FIR);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    /**
     * Fills listView with the loaded category contents. Tapping a row reads that row's item back
     * from the adapter by position and opens MessageDetailActivity with the item's id.
     */
    private void loadCategoryList() {
        CategoryListManager manager = new CategoryListManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<CategoryList>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String msg, int code) {
            }

            @Override
            public void OnSucceed() {
            }

            @Override
            public void OnEnd(CategoryList result) {
                if (!HomeFragment.this.isAdded()) return;
                if (result != null) {
                    CategoryListAdapter adapter = new CategoryListAdapter(getActivity(), result.CatgoryContentList, false);
                    listView.setAdapter(adapter);
                    listView.setOnItemClickListener(new LinearListView.OnItemClickListener() {
                        @Override
                        public void onItemClick(LinearListView parent, View view, int position, long id) {
                            CategoryList.CategoryContent item = (CategoryList.CategoryContent) parent.getAdapter().getItem(position);
                            Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
                            intent.putExtra("id", item.id);
                            startActivity(intent);
                        }
                    });
                }
            }
        });
        manager.loadCategoryList("160");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_yj:
                toClass(YanbaoActivity.class);
                break;
            case R.id.layout_kt:
                // This tile needs both the login flag and a stored user object. The user's id is
                // appended to the page address as a query parameter; otherwise a toast asks the
                // user to log in first.
                if (AppPreference.I().isLogin() && AppContext.getInstance().readObject(UserEntity.User.class.getSimpleName()) != null) {
                    UserEntity.User user = (UserEntity.User) AppContext.getInstance().readObject(UserEntity.User.class.getSimpleName());
                    WebActivity.start(getActivity(), "谈股论金", "http://partner.example/autologin.do?userid=" + user.userId);
                } else {
                    ShowToast.shortLength("请先登录");
                }
                break;
            case R.id.layout_jg:
                toVideo();
                break;
            case R.id.layout_open:
                WebActivity.start(getActivity(), "开户", "http://account.example/mobile/g.html?s=x66023");
                break;
            case R.id.layout_view:
                toView();
                break;
            // The message tile and toView both open MessageActivity and differ only in the id
            // extra they pass.
            case R.id.layout_message:
                Intent intent = new Intent(getActivity(), MessageActivity.class);
                intent.putExtra("id", "159");
                startActivity(intent);
                break;

        }
    }

    private void toClass(Class<?> clz) {
        Intent intent = new Intent(getActivity(), clz);
        startActivity(intent);
    }

    private void toVideo() {
        Intent intent = new Intent(getActivity(), TfVideoActivity.class);
        startActivity(intent);
    }

    private void toView() {
        Intent intent = new Intent(getActivity(), MessageActivity.class);
        intent.putExtra("id", "169");
        startActivity(intent);
    }

    private void toKt() {
        Intent intent = new Intent(getActivity(), LiveActivity.class);
        startActivity(intent);
    }
}
