/*
 * Builds a five-tab bottom navigation screen where each tab hosts one fragment, and shows a
 * disclaimer dialog each time the activity is created. Tabs are assembled in onCreate from
 * parallel arrays that share an index: tag, fragment class, icon and title. On pause and resume,
 * the fragment of the current tab is found by its tag and told whether it is visible. Each resume
 * also runs the version update check.
 */
package com.caldalor.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.caldalor.R;
import com.caldalor.fragment.BaseFragment;
import com.caldalor.fragment.HomeFragment;
import com.caldalor.fragment.MarketFragment;
import com.caldalor.fragment.MessageFragment;
import com.caldalor.fragment.MineFragment;
import com.caldalor.fragment.TfzqFragment;
import com.caldalor.update.UpdateChecker;
import com.caldalor.utils.CustomDialogUtil;
import com.caldalor.views.AppTabHost;

/**
 * 首页
 */
public class MainActivity extends FragmentActivity {
    /**
     * Each tab tag is a distinct string, and the same string is later used to look up that tab's
     * fragment.
     */
    static final String TAG_HOME = "1";
    static final String TAG_TFZQ = "2";
    static final String TAG_MESSAGE = "3";
    static final String TAG_STOCK = "4";
    static final String TAG_MINE = "5";

    private AppTabHost mTabHost = null;
    private String curTag = TAG_HOME;
    /**
     * These four arrays are read by the same index, so entry i of each must describe the same tab,
     * and each array must hold at least five entries.
     */
    private String[] tagArray = {TAG_HOME, TAG_TFZQ, TAG_MESSAGE, TAG_STOCK, TAG_MINE};
    private Class<?>[] fragmentArray = {HomeFragment.class, TfzqFragment.class,
            MessageFragment.class, MarketFragment.class, MineFragment.class};
    private int[] iconArray = {R.drawable.ic_tab_home_selector, R.drawable.ic_tab_org_selector,
            R.drawable.ic_tab_message_selector, R.drawable.ic_tab_stock_selector, R.drawable.ic_tab_mine_selector};
    private int[] titleArray = {R.string.t_tab_home, R.string.t_tab_tfzq, R.string.t_tab_message,
            R.string.t_tab_stock, R.string.t_tab_mine};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // mTabHost is assigned and set up in initView, so the loop below would fail on a null or
        // unprepared host if it ran first.
        initView();
        // The bound 5 is fixed, so a sixth entry added to the arrays is not shown unless this
        // count changes too.
        for (int i = 0; i < 5; i++) {
            TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tagArray[i]);
            tabSpec.setIndicator(getTabItemView(i));
            mTabHost.addTab(tabSpec, fragmentArray[i], null);
        }
        // Because this runs in onCreate, the disclaimer appears again whenever the activity is
        // recreated.
        showDisclaimer();
    }


    private void showDisclaimer(){
        CustomDialogUtil.showCustomerDialog(this, "免责申明",
                "    感谢您关注并使用本平台，本平台系示例软件工作室开发并维护的第三方机构信息发布平台。\n"
                        + "    本平台所记载的信息、意见及观点旨在沟通研究信息、交流证券研究经验。本平台的信息除注明本平台原创外，其他来源于市场公开资料或其他机构观点，对我司依法转载的其他机构的观点，请以本平台所列明的原载出处为准。\n"
                        + "    本平台出具或转载的任何研究观点，本平台不对其准确性、完整性作任何保证，也不保证所包含的信息及建议不会发生任何变更。本平台力求内容的客观、公正，文中的观点、结论和建议仅供参考，任何情况下，不构成投资建议或评价，投资者据此做出的投资决策与本公司和信息出处无关。\n"
                        + "    本平台历来遵守相应法律法规对证券行业的监管，一直重视证券研究及咨询服务的合规管理。\n"
                        + "    订阅人复制、转载本平台内容，均需注明出处。\n"
                        + "    示例软件工作室对本声明及平台内容具有唯一的修改权和最终解释权。",
                "确定",
                null,
                null);
    }

    /**
     * 控件初始化
     */
    private void initView() {
        mTabHost = (AppTabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
        mTabHost.getTabWidget().setDividerDrawable(null); // 去除tabhost 上的分割线
    }

    /**
     * 获取tab view
     */
    private View getTabItemView(int index) {
        // Passing no parent means the item is inflated standalone, and the tab widget places it
        // when the indicator is attached.
        View v = LayoutInflater.from(this).inflate(R.layout.main_tab_item, null);
        TextView tv = (TextView) v.findViewById(R.id.tab_item);
        tv.setText(titleArray[index]);

        // The icon goes in the top slot (left, top, right, bottom), so the image sits above the
        // title text.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, iconArray[index], 0, 0);
        return v;
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            String tag = mTabHost.getCurrentTabTag();
            // The cast throws if a tab's fragment does not extend BaseFragment, and the catch
            // below only logs that failure.
            BaseFragment baseFragment = (BaseFragment) mTabHost.getFragmentByTag(tag);
            // A null lookup result is skipped, so no visibility call is made.
            if (baseFragment != null)
                baseFragment.onFragmentVisible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // onResume also follows onCreate, so the first shown tab gets onFragmentVisible(true)
            // here as well.
            String tag = mTabHost.getCurrentTabTag();
            BaseFragment baseFragment = (BaseFragment) mTabHost.getFragmentByTag(tag);
            if (baseFragment != null)
                baseFragment.onFragmentVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //检测版本升级
        UpdateChecker.checkForDialog(this);
    }

}
