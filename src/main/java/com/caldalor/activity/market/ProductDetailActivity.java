/*
 * Shows a quote screen for one product. The product arrives in the intent, and a list carries
 * three header views: the quote figures, a chart container switched by cycle tabs, and a
 * description section. A background task loads the quote. On return it fills the figures and
 * clicks the tab for the stored cycle, which swaps in the matching chart fragment. It then either
 * loads money-flow rows into the adapter (type "1") or shows the description fragments. While the
 * screen is resumed, a Handler and a worker thread re-fetch the quote on the app's refresh
 * interval, and a loop counter discards ticks from earlier loops. The chosen cycle is kept in
 * shared preferences and passed to and from the landscape screen.
 */
package com.caldalor.activity.market;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.caldalor.R;
import com.caldalor.activity.BaseActivity;
import com.caldalor.adapter.StockMoneyFlowAdapter;
import com.caldalor.api.ApiConfig;
import com.caldalor.config.AppSetting;
import com.caldalor.dao.OptionDao;
import com.caldalor.entity.Product;
import com.caldalor.entity.StockMoneyFlow;
import com.caldalor.entity.response.CommonResponse;
import com.caldalor.entity.response.CommonResponse4List;
import com.caldalor.fragment.market.DesCaiwuFrag;
import com.caldalor.fragment.market.DesJibenmianFrag;
import com.caldalor.fragment.market.DesZijinFrag;
import com.caldalor.fragment.market.FiveDayKlineFragment;
import com.caldalor.fragment.market.KLineFragment;
import com.caldalor.fragment.market.TimesFragment;
import com.caldalor.http.HttpClientHelper;
import com.caldalor.utils.ConvertUtil;
import com.caldalor.utils.DateUtil;
import com.caldalor.utils.NumberUtil;
import com.caldalor.utils.StringUtil;
import com.caldalor.views.ComTitleView;
import com.caldalor.views.pulltorefresh.PullToRefreshBase;
import com.caldalor.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProductDetailActivity extends BaseActivity implements PullToRefreshBase
            .OnRefreshListener<ListView>, View.OnClickListener {
  private static final String TAG = ProductDetailActivity.class.getSimpleName();

  /**
   * Builds a Product holding only name and code and passes it under the "object" extra, which
   * onCreate reads first; price, type and close price are filled in later by the quote load.
   */
  public static void start(Context context, String name, String code) {
    Product product = new Product();
    product.setName(name);
    product.setCode(code);

    Intent intent = new Intent(context, ProductDetailActivity.class);
    intent.putExtra("object", product);
    context.startActivity(intent);
  }

  /**
   * Used as the Context for the DAO, the adapter, view inflation and preferences, including inside
   * anonymous classes and worker threads.
   */
  ProductDetailActivity context = this;
  private ComTitleView mComTitleView;
  private PullToRefreshListView refreshListView;
  ListView listView;
  View headerView;
  View head_productdetail_des;
  View tv_1m;
  View tv_5d;
  View tv_day;
  View tv_week;
  View tv_month;

  /**
   * selectView is the cycle tab currently marked selected; klineCycle holds one of MINUTE,
   * FIVEDAY, DAY, WEEK or MONTH and is replaced by the stored value in initViews.
   */
  View selectView = null;
  String klineCycle = "MINUTE";

  ImageLoader imageLoader;


  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_product_detail);

    // Falls back to separate name and code extras when no serialized Product was passed, so
    // productObj is not null once this block ends.
    productObj = (Product) getIntent().getSerializableExtra("object");
    if (productObj == null) {
      productObj = new Product();
      productObj.setName(getIntent().getStringExtra("name"));
      productObj.setCode(getIntent().getStringExtra("code"));
    }
    // initViews must run before initListener, which uses listView, and before setTitleBarColor,
    // which needs headerView and mComTitleView.
    initViews();
    initListener();
    try {
      // A missing change value counts as "0" and so as rising; a non-numeric one throws and is
      // caught, leaving the layout colours and color at 0.
      if (Double.parseDouble(ConvertUtil.NVL(productObj.getChange(), "0")) >= 0) {
        // 上涨
        setTitleBarColor(true);
      } else {
        // 下跌
        setTitleBarColor(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    initName();
    // getData returns at once and fills the screen later; checkOptional queries the DAO on the
    // main thread right away.
    getData();
    checkOptional();
  }

  void initName() {
    // Strips the first run of lower-case letters from the code for display, e.g. "sh600000" gives
    // "600000" and the title reads name(600000); a null name shows as empty.
    String code = ConvertUtil.NVL(productObj.getCode(), "")
        .replaceFirst("[a-z]+", "");
    mComTitleView.setComTitle(ConvertUtil.NVL(productObj.getName(), "") + "(" + code + ")");
  }

  public void initViews() {
    mComTitleView = (ComTitleView) findViewById(R.id.main_title);
    imageLoader = ImageLoader.getInstance();

    adapter = new StockMoneyFlowAdapter(context, 0, new ArrayList<StockMoneyFlow>());

    refreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
    refreshListView.setPullLoadEnabled(false);
    refreshListView.setPullRefreshEnabled(false);
    refreshListView.setOnRefreshListener(this);
    listView = refreshListView.getRefreshableView();
    listView.setHeaderDividersEnabled(false);
    listView.setDividerHeight(0);

    headerView = View.inflate(context, R.layout.head_productdetail, null);
    View head_productdetail_frag_continer = View.inflate(context, R.layout
        .head_productdetail_frag_continer, null);
    head_productdetail_des = View.inflate(context, R.layout.head_productdetail_des, null);

    if (head_productdetail_des != null) {
      // At this point type is set only if the passed Product carried it; getData's result decides
      // again whether the description header stays.
      if (productObj != null && "1".equals(productObj.getType())) {
        head_productdetail_des.setVisibility(View.GONE);
      }
    }
    // The add order fixes list positions: 0 is the quote header, 1 the chart container, 2 the
    // description; the item click handler depends on position 1.
    listView.addHeaderView(headerView);
    listView.addHeaderView(head_productdetail_frag_continer);
    listView.addHeaderView(head_productdetail_des);
    // Adapter rows appear below the three headers and start empty; only getMoneyData fills them.
    listView.setAdapter(adapter);

    tv_1m = findViewById(R.id.tv_1m);
    tv_5d = findViewById(R.id.tv_5d);
    tv_day = findViewById(R.id.tv_day);
    tv_week = findViewById(R.id.tv_week);
    tv_month = findViewById(R.id.tv_month);


    // Default before reading the preference; a stored value matching none of the five cycles keeps
    // the 1m tab marked.
    selectView = tv_1m;
    klineCycle = getLocalKlineCycle();
    if ("MINUTE".equals(klineCycle)) {
      selectView = tv_1m;
    } else if ("FIVEDAY".equals(klineCycle)) {
      selectView = tv_5d;
    } else if ("DAY".equals(klineCycle)) {
      selectView = tv_day;
    } else if ("WEEK".equals(klineCycle)) {
      selectView = tv_week;
    } else if ("MONTH".equals(klineCycle)) {
      selectView = tv_month;
    }

    // Only marks the tab; no chart fragment exists until getData's result clicks this tab.
    selectView.setSelected(true);

    tv_1m.setOnClickListener(this);
    tv_5d.setOnClickListener(this);
    tv_day.setOnClickListener(this);
    tv_week.setOnClickListener(this);
    tv_month.setOnClickListener(this);

    initViews4Des();
  }

  void checkOptional() {
    // The right-hand title text reflects whether the code is in the saved options table; the click
    // handler repeats this query each time, so it acts on the stored state rather than on the
    // current text.
    Product pro = new OptionDao(context).queryOptionByCode(productObj.getCode());
    if (pro != null) {
      mComTitleView.setRightText("删自选");
    } else {
      mComTitleView.setRightText("添加自选");
    }
  }

  public void initListener() {
    mComTitleView.setOnRightListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (productObj == null) {
          return;
        }
        Product pro = new OptionDao(context).queryOptionByCode(productObj.getCode());
        if (pro != null) {
          // Deletion reports success or failure by toast; on failure the title text is left as it
          // was.
          boolean flag = new OptionDao(context).deleteUserOption(productObj);
          if (flag) {
            showCusToast("删除自选成功");
            mComTitleView.setRightText("添加自选");
          } else {
            showCusToast("删除自选失败");
          }
        } else {
          // Stores the current productObj, including any type and close price already copied in by
          // initTVvalue.
          boolean flag = new OptionDao(context).addOrUpdate(productObj);
          if (flag) {
            showCusToast("添加自选成功");
            mComTitleView.setRightText("删除自选");
          }
        }
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // the chart header opens the landscape view in portrait mode
        if (position == 1) {
          if (productObj == null) {
            return;
          }
          // In landscape the click does nothing, so the landscape screen is opened only from
          // portrait.
          if (Configuration.ORIENTATION_PORTRAIT == getResources().getConfiguration().orientation) {
            startLandAct();
          }
        }
      }
    });
  }

  /**
   * Matched in onActivityResult to read back the cycle chosen on the landscape screen.
   */
  public static final int requestCode_land = 10;

  public void startLandAct() {
    // Passes the product, the current cycle and the colour flag (1 rising, 0 falling) so the
    // landscape screen starts in the same state.
    Intent intent = new Intent(context, LandProductDetailActivty.class)
        .putExtra("object", productObj);
    intent.putExtra("cycle", klineCycle);
    intent.putExtra("color", color);
    startActivityForResult(intent, requestCode_land);
  }

  /**
   * The description tab currently marked selected; it starts as the money tab, and each tab click
   * moves the mark to the clicked view.
   */
  View selectView4des;
  View selectView4news;

  StockMoneyFlowAdapter adapter = null;

  /**
   * Each of the three description tabs unmarks the previous one, marks itself and replaces the
   * description container with fragment 0, 1 or 2; tabs missing from the layout get no listener.
   */
  void initViews4Des() {
    if (head_productdetail_des != null) {
      View tv_zijin = head_productdetail_des.findViewById(R.id.tv_zijin);
      if (tv_zijin != null) {
        selectView4des = tv_zijin;
        selectView4des.setSelected(true);

        tv_zijin.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectView4des.setSelected(false);
            selectView4des = v;
            selectView4des.setSelected(true);

            replaceFragment4Des(0);
          }
        });
      }

      View tv_jibenmian = head_productdetail_des.findViewById(R.id.tv_jibenmian);
      if (tv_jibenmian != null) {
        tv_jibenmian.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectView4des.setSelected(false);
            selectView4des = v;
            selectView4des.setSelected(true);

            replaceFragment4Des(1);
          }
        });
      }

      View tv_caiwu = head_productdetail_des.findViewById(R.id.tv_caiwu);
      if (tv_caiwu != null) {
        tv_caiwu.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            selectView4des.setSelected(false);
            selectView4des = v;
            selectView4des.setSelected(true);

            replaceFragment4Des(2);
          }
        });
      }
    }
  }

  /**
   * Each branch sets klineCycle, moves the selection mark and replaces the chart container with a
   * new fragment, even when the same tab is clicked again. The cycle is then stored, so the next
   * launch opens on it.
   */
  @Override
  public void onClick(View view) {
    int id = view.getId();
    if (id == R.id.tv_1m) {
      klineCycle = "MINUTE";
      selectView.setSelected(false);
      selectView = view;
      selectView.setSelected(true);
      // The minute and five-day fragments take the close price and type from productObj, which is
      // why getData clicks a tab only after initTVvalue has copied these in.
      replaceFragment(getMinuteFragment(), false);
    } else if (id == R.id.tv_5d) {
      klineCycle = "FIVEDAY";
      selectView.setSelected(false);
      selectView = view;
      selectView.setSelected(true);
      replaceFragment(getFiveDaysFragment(), false);
    } else if (id == R.id.tv_day) {
      klineCycle = "DAY";
      selectView.setSelected(false);
      selectView = view;
      selectView.setSelected(true);
      replaceFragment(getFragment("DAY"), false);
    } else if (id == R.id.tv_week) {
      klineCycle = "WEEK";
      selectView.setSelected(false);
      selectView = view;
      selectView.setSelected(true);
      replaceFragment(getFragment("WEEK"), false);
    } else if (id == R.id.tv_month) {
      klineCycle = "MONTH";
      selectView.setSelected(false);
      selectView = view;
      selectView.setSelected(true);
      replaceFragment(getFragment("MONTH"), false);
    }

    setLocalKlineCycle(klineCycle);
  }

  /**
   * Day, week and month charts share one fragment class and differ only in the cycle code passed
   * in the bundle.
   */
  protected Fragment getFragment(String cycleCode) {
    Bundle bundle = new Bundle();
    bundle.putString("cycle", cycleCode);
    bundle.putString("code", productObj.getCode());
    return KLineFragment.newInstance(bundle);
  }

  protected Fragment getMinuteFragment() {
    Bundle bundle = new Bundle();
    bundle.putString("code", productObj.getCode());
    bundle.putString("closed", productObj.getClosePrice());
    bundle.putString("type", productObj.getType());
    return TimesFragment.newInstance(bundle);
  }

  protected Fragment getFiveDaysFragment() {
    Bundle bundle = new Bundle();
    bundle.putString("code", productObj.getCode());
    bundle.putString("closed", productObj.getClosePrice());
    return FiveDayKlineFragment.newInstance(bundle);
  }

  /**
   * Every call shown passes false, so chart changes are not added to the back stack and Back
   * leaves the screen.
   */
  protected void replaceFragment(Fragment fragment, boolean addToBackStack) {
    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
    transaction.replace(R.id.fragment_container, fragment);
    if (addToBackStack) {
      transaction.addToBackStack(null);
    }
    // The quote load may end after the screen was left, so the transaction may follow a saved state.
    transaction.commitAllowingStateLoss();
  }

  /**
   * Pulling is disabled in initViews, so neither refresh callback is expected to fire.
   */
  @Override
  public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

  }

  @Override
  public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

  }

  /**
   * Shared by the UI thread and the background loaders; the workers read only its code, while
   * initTVvalue on the UI thread writes type and close price.
   */
  Product productObj;

  /**
   * Shows a loading dialog, posts the code with the parameters added by ApiConfig.initParam, and
   * parses the reply as a single Product. An exception, a null reply or an unsuccessful response
   * all yield null, which leaves the figures blank and adds no chart.
   */
  void getData() {
    new AsyncTask<Void, Void, Product>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
        showNetLoadingProgressDialog("加载中");
      }

      @Override
      protected Product doInBackground(Void... params) {
        Product product = null;
        try {
          String code = productObj.getCode();
          // With no code no request is made; onPostExecute then only hides the dialog.
          if (StringUtil.isEmpty(code)) {
            return null;
          }

          Map<String, String> map = new LinkedHashMap<>();
          map.put("code", code);
          map = ApiConfig.initParam(context, map);

          String res = HttpClientHelper.getStringFromPost(context,
              "http://203.0.113.10:8011/api/stockinfo.php", map);
          if (res != null) {
            CommonResponse<Product> response = CommonResponse.fromJson(res, Product.class);
            if (response.isSuccess()) {
              product = response.getData();
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
        return product;
      }

      @Override
      protected void onPostExecute(Product product) {
        super.onPostExecute(product);
        // When the activity is finishing, nothing is drawn and the dialog is not hidden here.
        if (!isFinishing()) {
          hideNetLoadingProgressDialog();
          if (product != null) {
            // Must come before the tab click so that the chart fragments built in onClick see the
            // server's close price and type.
            initTVvalue(product);
            // The click goes through onClick, which adds the chart fragment and stores the cycle
            // again.
            if ("MINUTE".equals(klineCycle)) {
              tv_1m.performClick();
            } else if ("FIVEDAY".equals(klineCycle)) {
              tv_5d.performClick();
            } else if ("DAY".equals(klineCycle)) {
              tv_day.performClick();
            } else if ("WEEK".equals(klineCycle)) {
              tv_week.performClick();
            } else if ("MONTH".equals(klineCycle)) {
              tv_month.performClick();
            }

            // 资金流向
            if (product.getType() != null && product.getType().equals("1")) {
              if (head_productdetail_des != null) {
                listView.removeHeaderView(head_productdetail_des);
              }
              getMoneyData();
            } else {
              if (head_productdetail_des != null) {
                head_productdetail_des.setVisibility(View.VISIBLE);
                replaceFragment4Des(0);
              }
            }
          }
        }
      }
    }.execute();
  }

  /**
   * Uses the same request shape as getData against a list endpoint. Rows are replaced only when
   * the list is non-null and non-empty, so a failed or empty reply keeps the old rows.
   */
  void getMoneyData() {
    new AsyncTask<Void, Void, List<StockMoneyFlow>>() {
      @Override
      protected void onPreExecute() {
        super.onPreExecute();
      }

      @Override
      protected List<StockMoneyFlow> doInBackground(Void... params) {
        List<StockMoneyFlow> flows = null;
        try {
          String code = productObj.getCode();
          if (StringUtil.isEmpty(code)) {
            return null;
          }

          Map<String, String> map = new LinkedHashMap<>();
          map.put("code", code);
          map = ApiConfig.initParam(context, map);

          String res = HttpClientHelper.getStringFromPost(context,
              "http://203.0.113.10:8011/api/stockcapital.php", map);
          if (res != null) {
            CommonResponse4List<StockMoneyFlow> response = CommonResponse4List.fromJson(res,
                StockMoneyFlow.class);
            if (response.isSuccess()) {
              flows = response.getData();
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
        }
        return flows;
      }

      @Override
      protected void onPostExecute(List<StockMoneyFlow> list) {
        super.onPostExecute(list);
        if (!isFinishing()) {
          if (list != null && list.size() != 0) {
            adapter.clear();
            for (StockMoneyFlow stockMoneyFlow : list) {
              adapter.add(stockMoneyFlow);
            }
          }
        }
      }
    }.execute();
  }

  /**
   * Indexes 0, 1 and 2 match the money, fundamentals and finance tabs; the chosen fragment
   * receives the code under "symbol" and replaces the description container.
   */
  void replaceFragment4Des(int index) {
    Fragment fragment = null;
    if (index == 0) {
      fragment = new DesZijinFrag();
    }
    if (index == 1) {
      fragment = new DesJibenmianFrag();
    }
    if (index == 2) {
      fragment = new DesCaiwuFrag();
    }
    Bundle bundle = new Bundle();
    bundle.putString("symbol", productObj.getCode());
    fragment.setArguments(bundle);
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.fragment_commpay_des, fragment).commitAllowingStateLoss();
  }

  /**
   * 1 after a rising or flat change, 0 after a falling one; sent to the landscape screen as
   * "color".
   */
  int color = 0;

  /**
   * The info area in the quote header and the title bar always get the same colour.
   */
  void setTitleBarColor(boolean isUp) {
    View infoView = headerView.findViewById(R.id.infoView);
    View titleView = mComTitleView;
    if (isUp) {
      color = 1;
      infoView.setBackgroundColor(getResources().getColor(R.color.color_opt_gt));
      titleView.setBackgroundColor(getResources().getColor(R.color.color_opt_gt));
    } else {
      color = 0;
      infoView.setBackgroundColor(getResources().getColor(R.color.color_opt_lt));
      titleView.setBackgroundColor(getResources().getColor(R.color.color_opt_lt));
    }
  }


  /**
   * Copies type and close price into productObj for later chart fragments and the title button.
   * Every other step only sets text, and any view missing from the header is skipped.
   */
  void initTVvalue(Product product) {
    if (product != null) {
      productObj.setType(product.getType());
      productObj.setClosePrice(product.getClosePrice());

      TextView tv_price = (TextView) headerView.findViewById(R.id.tv_price);
      if (tv_price != null) {
        tv_price.setText(ConvertUtil.NVL(product.getPrice(), ""));
      }

      // DateUtil turns the server's yyyyMMddHHmmss string into the dashed form; a missing time is
      // passed on as empty.
      TextView tv_time = (TextView) headerView.findViewById(R.id.tv_time);
      if (tv_time != null) {
        tv_time.setText(DateUtil.formatDate(ConvertUtil.NVL(product.getDateTime(), ""),
            "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss"));
      }

      TextView tv_change = (TextView) headerView.findViewById(R.id.tv_change);
      // change is price minus close price, e.g. 10.50 - 10.00 = 0.50. The title colour follows
      // this value; zero counts as rising, as in onCreate.
      double change = Double.parseDouble(ConvertUtil.NVL(product.getPrice(), "0")) -
          Double.parseDouble(ConvertUtil.NVL(product.getClosePrice(), "0"));
      if (tv_change != null) {
        // Only a positive change gets a "+"; zero and negative values are printed as formatted.
        if (change > 0) {
          tv_change.setText("+" + NumberUtil.beautifulDouble(change, 2));
        } else {
          tv_change.setText(NumberUtil.beautifulDouble(change, 2));
        }
      }

      if (change >= 0) {
        //上涨
        setTitleBarColor(true);
      } else {
        // 下跌
        setTitleBarColor(false);
      }

      TextView tv_changeRate = (TextView) headerView.findViewById(R.id.tv_changeRate);
      // rate is change divided by close price and is shown multiplied by 100, e.g. 0.50 / 10.00 =
      // 0.05, passed on as 5 with 2 places. A zero or missing close price gives 0.
      double closePrice = Double.parseDouble(ConvertUtil.NVL(product.getClosePrice(), "0"));
      double rate = closePrice == 0 ? 0 : change / closePrice;
      if (tv_changeRate != null) {
        if (rate > 0) {
          tv_changeRate.setText("+" + NumberUtil.beautifulDouble(rate * 100, 2) + "%");
        } else {
          tv_changeRate.setText(NumberUtil.beautifulDouble(rate * 100, 2) + "%");
        }
      }

      TextView tv_open = (TextView) headerView.findViewById(R.id.tv_open);
      if (tv_open != null) {
        tv_open.setText(ConvertUtil.NVL(product.getOpenPrice(), ""));
      }

      TextView tv_close = (TextView) headerView.findViewById(R.id.tv_close);
      if (tv_close != null) {
        tv_close.setText(ConvertUtil.NVL(product.getClosePrice(), ""));
      }

      TextView tv_high = (TextView) headerView.findViewById(R.id.tv_high);
      if (tv_high != null) {
        tv_high.setText(ConvertUtil.NVL(product.getHighPrice(), "--"));
      }

      TextView tv_low = (TextView) headerView.findViewById(R.id.tv_low);
      if (tv_low != null) {
        tv_low.setText(ConvertUtil.NVL(product.getLowPrice(), "-"));
      }

      // Volume is divided by 100 before formatting, e.g. 250000 becomes 2500; a parse failure
      // shows the raw string, or "-" when it is missing.
      TextView tv_volumn = (TextView) headerView.findViewById(R.id.tv_volumn);
      if (tv_volumn != null) {
        try {
          tv_volumn.setText(NumberUtil.getVolumeString(
              Double.parseDouble(ConvertUtil.NVL(product.getVolumn(), "0")) / 100));
        } catch (Exception e) {
          e.printStackTrace();
          tv_volumn.setText(ConvertUtil.NVL(product.getVolumn(), "-"));
        }
      }

      TextView tv_volumnPrice = (TextView) headerView.findViewById(R.id.tv_volumnPrice);
      if (tv_volumnPrice != null) {
        try {
          // A zero or missing amount shows a placeholder with the unit; otherwise it is divided by
          // 10000 before getMoneyString, e.g. 5000000 becomes 500.
          if (Double.parseDouble(ConvertUtil.NVL(product.getVolumnPrice(), "0")) == 0) {
            tv_volumnPrice.setText("-亿");
          } else {
            tv_volumnPrice.setText(
                NumberUtil.getMoneyString(Double.parseDouble(ConvertUtil.NVL(product
                    .getVolumnPrice(), "0")) / 10000));
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
          tv_volumnPrice.setText(ConvertUtil.NVL(product.getVolumnPrice(), "0"));
        }
      }

      TextView tv_turnoverRate = (TextView) headerView.findViewById(R.id.tv_turnoverRate);
      if (tv_turnoverRate != null) {
        try {
          // A zero or missing rate shows "-%"; otherwise the server's text is shown as is with
          // "%", not reformatted.
          if (Double.parseDouble(ConvertUtil.NVL(product.getTurnoverRate(), "0")) == 0) {
            tv_turnoverRate.setText("-%");
          } else {
            tv_turnoverRate.setText(ConvertUtil.NVL(product.getTurnoverRate(), "-") + "%");
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
          tv_turnoverRate.setText(ConvertUtil.NVL(product.getTurnoverRate(), "-") + "%");
        }
      }

      TextView tv_peRate = (TextView) headerView.findViewById(R.id.tv_peRate);
      if (tv_peRate != null) {
        tv_peRate.setText(ConvertUtil.NVL(product.getPeRatio(), "-") + "%");
      }

      TextView tv_circulationValue = (TextView) headerView.findViewById(R.id.tv_circulationValue);
      if (tv_circulationValue != null) {
        try {
          // A zero value and a parse failure both show the placeholder here, whereas the total
          // value below shows the raw text on failure.
          if (Double.parseDouble(ConvertUtil.NVL(product.getCirculationValue(), "0")) == 0) {
            tv_circulationValue.setText("-亿");
          } else {
            tv_circulationValue.setText(ConvertUtil.NVL(product.getCirculationValue(), "-") + "亿");
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
          tv_circulationValue.setText("-亿");
        }
      }

      TextView tv_totalValue = (TextView) headerView.findViewById(R.id.tv_totalValue);
      if (tv_totalValue != null) {
        try {
          if (Double.parseDouble(ConvertUtil.NVL(product.getTotalValue(), "0")) == 0) {
            tv_totalValue.setText("-亿");
          } else {
            tv_totalValue.setText(ConvertUtil.NVL(product.getTotalValue(), "-") + "亿");
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
          tv_totalValue.setText(ConvertUtil.NVL(product.getTotalValue(), "-") + "亿");
        }
      }


      TextView tv_cityNetRate = (TextView) headerView.findViewById(R.id.tv_cityNetRate);
      if (tv_cityNetRate != null) {
        tv_cityNetRate.setText(ConvertUtil.NVL(product.getCityNetRate(), "-") + "%");
      }


      TextView tv_zhenfu = (TextView) headerView.findViewById(R.id.tv_zhenfu);
      if (tv_zhenfu != null) {
        try {
          // Same pattern as turnover rate: zero shows "-%", any other value keeps the server's
          // text.
          if (Double.parseDouble(ConvertUtil.NVL(product.getSwing(), "0")) == 0) {
            tv_zhenfu.setText("-%");
          } else {
            tv_zhenfu.setText(ConvertUtil.NVL(product.getSwing(), "-") + "%");
          }
        } catch (NumberFormatException e) {
          e.printStackTrace();
          tv_zhenfu.setText(ConvertUtil.NVL(product.getSwing(), "-") + "%");
        }
      }
    }
  }

  /**
   * If the landscape screen returns a cycle different from the marked tab, the mark moves and
   * performClick runs onClick, which rebuilds the chart and stores the cycle; the same cycle
   * changes nothing.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == requestCode_land) {
      if (data != null) {
        String cycle = data.getStringExtra("cycle");
        if (cycle != null) {
          if (cycle.equals("MINUTE") && !selectView.equals(tv_1m)) {
            selectView.setSelected(false);
            selectView = tv_1m;
            selectView.setSelected(true);
            selectView.performClick();
          }

          if (cycle.equals("FIVEDAY") && !selectView.equals(tv_5d)) {
            selectView.setSelected(false);
            selectView = tv_5d;
            selectView.setSelected(true);
            selectView.performClick();
          }

          if (cycle.equals("DAY") && !selectView.equals(tv_day)) {
            selectView.setSelected(false);
            selectView = tv_day;
            selectView.setSelected(true);
            selectView.performClick();
          }

          if (cycle.equals("WEEK") && !selectView.equals(tv_week)) {
            selectView.setSelected(false);
            selectView = tv_week;
            selectView.setSelected(true);
            selectView.performClick();
          }

          if (cycle.equals("MONTH") && !selectView.equals(tv_month)) {
            selectView.setSelected(false);
            selectView = tv_month;
            selectView.setSelected(true);
            selectView.performClick();
          }
        }
      }
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Starts the polling loop each time the screen becomes visible; onPause ends it through the
    // same method.
    sendHandler(true);
  }

  @Override
  protected void onPause() {
    super.onPause();
    sendHandler(false);
  }

  public static final int MSG_REFRESH = 0;
  /**
   * Posted with the loop number in arg1 so the handler can tell which loop a tick belongs to.
   */
  public static final int MSG_REFRESH_REPEAT = 1;

  /**
   * Counts the loops started and stopped; a repeat carries the count of its loop in arg1 and is
   * dropped once another loop has begun, so a fetch still running at pause or resume ends there.
   */
  int loop = 0;

  /**
   * Pending repeats are always cleared first, so resume and pause never stack two loops. Polling
   * starts only inside refresh hours and when the refresh time is not -1. The first delay is the
   * interval of the current network in seconds, e.g. 5 becomes 5000 ms.
   */
  void sendHandler(boolean isVisible) {
    // Incrementing here also cancels ticks that a worker posts after removeMessages has run. For
    // example, resume makes loop 5 and posts a tick with 5; pause makes it 6, so a tick carrying 5
    // posted later by a still-running fetch is ignored.
    loop++;
    handler.removeMessages(MSG_REFRESH_REPEAT);
    if (isVisible) {
      AppSetting appSetting = AppSetting.getInstance(context);
      if (appSetting.isInRefreshTime() && appSetting.getAppRefreshTime() != -1) {
        handler.sendMessageDelayed(handler.obtainMessage(MSG_REFRESH_REPEAT, loop, 0),
            appSetting.getAppRefreshTime() * 1000);
      }
    }
  }

  /**
   * Created on the main thread, so handleMessage runs there and setNewData can update views while
   * the network work stays on worker threads.
   */
  Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case MSG_REFRESH_REPEAT:
          if (msg.arg1 != loop) {
            break;
          }
          // Draws the quote fetched on the previous tick, then starts the next fetch, so fetched
          // figures appear one interval later; the first tick redraws nothing while refreshObject
          // is null.
          setNewData();
          startThread(MSG_REFRESH_REPEAT);
          break;
      }
    }
  };


  /**
   * The network call runs on a worker thread. The next tick is posted from that thread only if the
   * activity is not finishing and the refresh time is not -1, which is how the loop ends; it
   * carries the loop the fetch was started in, so a pause or resume meanwhile ends it too.
   */
  protected void startThread(final int msgWhat) {
    // Captured on the UI thread before the worker starts, so the next tick carries the loop in
    // which this fetch began.
    final int round = loop;
    new Thread() {
      @Override
      public void run() {
        Log.v(TAG, "startThread run");
        getRefreshData();
        if (!isFinishing() && AppSetting.getInstance(context).getAppRefreshTime() != -1) {
          if (msgWhat == MSG_REFRESH) {
            handler.sendEmptyMessage(msgWhat);
          }
          if (msgWhat == MSG_REFRESH_REPEAT) {
            handler.sendMessageDelayed(handler.obtainMessage(msgWhat, round, 0),
                AppSetting.getInstance(context).getAppRefreshTime() * 1000);
          }
        }
      }
    }.start();
  }

  /**
   * Written by the worker in getRefreshData and read on the UI thread in setNewData; it is
   * replaced only on a successful reply, so a failed fetch redraws the last good quote.
   */
  Product refreshObject = null;

  void setNewData() {
    if (!isFinishing() && refreshObject != null) {
      initTVvalue(refreshObject);
    }
  }

  /**
   * Same request as getData, but blocking; it runs on the worker thread started by startThread and
   * only stores the result.
   */
  void getRefreshData() {
    try {
      String code = productObj.getCode();
      if (StringUtil.isEmpty(code)) {
        return;
      }

      Map<String, String> map = new LinkedHashMap<>();
      map.put("code", code);
      map = ApiConfig.initParam(context, map);

      String res = HttpClientHelper.getStringFromPost(context,
          "http://203.0.113.10:8011/api/stockinfo.php", map);
      if (res != null) {
        CommonResponse<Product> response = CommonResponse.fromJson(res, Product.class);
        if (response.isSuccess() && response.getData() != null) {
          refreshObject = response.getData();
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * A null or empty cycle is not stored; commit writes the value before returning.
   */
  void setLocalKlineCycle(String cycle) {
    if (!StringUtil.isEmpty(cycle)) {
      SharedPreferences share = getSharedPreferences("cycle_share", context.MODE_PRIVATE);
      share.edit().putString("local_cycle", cycle).commit();
    }
  }

  /**
   * Returns MINUTE when nothing has been stored yet, matching the field's initial value.
   */
  String getLocalKlineCycle() {
    SharedPreferences share = getSharedPreferences("cycle_share", context.MODE_PRIVATE);
    return share.getString("local_cycle", "MINUTE");
  }
}
