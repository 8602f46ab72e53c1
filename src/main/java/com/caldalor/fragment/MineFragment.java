/*
 * Shows the login state on the 我的 tab and sends each row to another screen. showUser reads the
 * login flag from AppPreference and, when it is set, reads the cached user from AppContext under
 * the simple class name of UserEntity.User. The result is kept in user, and onClick checks it to
 * decide whether the top row opens login. showUser runs on every resume and whenever the tab host
 * reports the tab visible, so the row reflects a login finished in another activity. Logging out
 * clears the flag and the cache, then refreshes in place.
 */
package com.caldalor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.activity.AdviserActivity;
import com.caldalor.activity.LoginActivity;
import com.caldalor.activity.mine.AboutUsActivity;
import com.caldalor.activity.mine.FeedbackActivity;
import com.caldalor.activity.mine.SettingActivity;
import com.caldalor.common.UserService;
import com.caldalor.entity.UserEntity;

/**
 * 我的 tab: the logged-in user (or a login entry), rows to advisers, settings, feedback and about
 * us, and log out while logged in.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_user;
    private View tv_logout;
    private UserEntity.User user;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, null);
        tv_user = (TextView) view.findViewById(R.id.tv_user);
        tv_logout = view.findViewById(R.id.tv_logout);
        // One listener serves all six rows, and onClick tells them apart by view id.
        int[] ids = {R.id.tv_user, R.id.tv_adviser, R.id.tv_setting, R.id.tv_feedback, R.id.tv_about, R.id.tv_logout};
        for (int id : ids) {
            view.findViewById(id).setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    public void onFragmentVisible(boolean visible) {
        super.onFragmentVisible(visible);
        // The null check skips visibility reports that come before onCreateView has set the views.
        if (visible && tv_user != null) {
            showUser();
        }
    }

    private void showUser() {
        // LoginActivity records the login and saves the user under "User"; it just finishes back here.
        user = AppPreference.I().isLogin()
                ? (UserEntity.User) AppContext.getInstance().readObject(UserEntity.User.class.getSimpleName()) : null;
        if (user == null) {
            tv_user.setText(R.string.scr_mine_login);
        } else {
            // The nickname is shown when it is set; if it is empty, tel is shown instead.
            tv_user.setText(TextUtils.isEmpty(user.nickname) ? user.tel : user.nickname);
        }
        // The log out row is visible only while a user was read.
        tv_logout.setVisibility(user == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user:
                // A tap on the user row does nothing while someone is logged in.
                if (user == null) {
                    toClass(LoginActivity.class);
                }
                break;
            case R.id.tv_adviser:
                toClass(AdviserActivity.class);
                break;
            case R.id.tv_setting:
                toClass(SettingActivity.class);
                break;
            case R.id.tv_feedback:
                toClass(FeedbackActivity.class);
                break;
            case R.id.tv_about:
                toClass(AboutUsActivity.class);
                break;
            case R.id.tv_logout:
                // After UserService.userLogout, the login flag and the cached user are cleared, so
                // the showUser call that follows reads no user and shows the login text again.
                UserService.userLogout(getActivity());
                AppPreference.I().setLogin(false);
                AppContext.getInstance().delCache(UserEntity.User.class.getSimpleName());
                showUser();
                break;
        }
    }

    private void toClass(Class<?> clz) {
        startActivity(new Intent(getActivity(), clz));
    }
}
