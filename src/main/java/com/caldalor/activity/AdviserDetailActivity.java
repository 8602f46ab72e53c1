/*
 * Shows one adviser's profile and two tabbed pages for that adviser. The entity arrives in the
 * launching intent under its simple class name. initView must run before setupView, because
 * setupView writes into the views that initView finds. setupView loads the avatar, fills the text
 * fields and turns the comma-separated labels into tags. It then builds a pager with a live tab
 * and an ask tab, which receive the same entity in their arguments.
 */
package com.caldalor.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;
import com.caldalor.AppContext;
import com.caldalor.R;
import com.caldalor.entity.AdviserEntity;
import com.caldalor.fragment.mine.AskFragment;
import com.caldalor.fragment.mine.LiveFragment;
import com.caldalor.utils.ConvertUtil;

import me.gujun.android.taggroup.TagGroup;

public class AdviserDetailActivity extends BaseActivity implements View.OnClickListener {

    private AdviserEntity.AdviserObjectEntity adviserObjectEntity;
    private RoundedImageView iv_user;
    private TextView tv_name;
    private TextView tv_pos;
    private TextView tv_fans;
    private TextView tv_age;
    private TextView tv_intro;
    private TagGroup mTagGroup;
    private ViewPager viewPager;
    private SmartTabLayout viewPagerTab;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adviser_detail);
        adviserObjectEntity = (AdviserEntity.AdviserObjectEntity) getIntent().getSerializableExtra(AdviserEntity.AdviserObjectEntity.class.getSimpleName());
        initView();
        setupView();
    }

    private void initView() {
        iv_user = (RoundedImageView) findViewById(R.id.iv_user);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_pos = (TextView) findViewById(R.id.tv_postion);
        tv_fans = (TextView) findViewById(R.id.tv_fans);
        tv_age = (TextView) findViewById(R.id.tv_age);
        tv_intro = (TextView) findViewById(R.id.tv_intro);
        mTagGroup = (TagGroup) findViewById(R.id.tag_group);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPagerTab = (SmartTabLayout) findViewById(R.id.viewpagertab);
    }

    private void setupView() {
        // The avatar path is appended to the resource base URL, and the default user logo is shown
        // if loading fails.
        Glide.with(sInstance).load(AppContext.API_RES + adviserObjectEntity.attnewnamepic).error(R.drawable.ic_user_logo).into(iv_user);
        tv_name.setText(adviserObjectEntity.name);
        tv_pos.setText(adviserObjectEntity.level);
        tv_fans.setText(getString(R.string.t_fans, adviserObjectEntity.friendnumbers));
        tv_age.setText(getString(R.string.t_age, adviserObjectEntity.ageshares));
        tv_intro.setText(adviserObjectEntity.introduction);
        String tags = ConvertUtil.NVL(adviserObjectEntity.labels, "");
        String[] ts;
        // Example: "a,b," gives ["a","b"], because split drops trailing empty strings. A value
        // with no comma, including "", becomes a one-element array.
        if (tags.contains(",")) {
            ts = tags.split(",");
        } else {
            ts = new String[]{tags};
        }
        mTagGroup.setTags(ts);

        FragmentPagerItems pages = new FragmentPagerItems(sInstance);

        Bundle b = new Bundle();
        // One Bundle holds the adviser under the same key the intent used, and that Bundle is
        // passed to both pages.
        b.putSerializable(AdviserEntity.AdviserObjectEntity.class.getSimpleName(), adviserObjectEntity);
        pages.add(FragmentPagerItem.of(getString(R.string.t_tab_live), LiveFragment.class, b));
        pages.add(FragmentPagerItem.of(getString(R.string.t_tab_ask), AskFragment.class, b));
        FragmentPagerItemAdapter adapter = new FragmentPagerItemAdapter(
                getSupportFragmentManager(), pages);
        viewPager.setAdapter(adapter);
        viewPagerTab.setViewPager(viewPager);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ask) {
            // Index 1 is the ask tab because it is added second, so reordering the pages would
            // change what this button opens.
            viewPager.setCurrentItem(1);
        }
    }
}
