/*
 * Resets a forgotten password in two steps. Requesting a code validates the phone number, starts a
 * countdown that locks the code button, and asks FindCheckPhoneManager to check the phone. A
 * response with status "1" is kept in mFindEntity, and any other outcome stops the countdown.
 * Submitting validates phone, code and new password in turn, then sends them through
 * UpdateMananger only when mFindEntity is set. A successful update opens LoginActivity and closes
 * this screen.
 */
package com.caldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldalor.R;
import com.caldalor.entity.BaseEntity;
import com.caldalor.entity.FindEntity;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.FindCheckPhoneManager;
import com.caldalor.manager.UpdateMananger;
import com.caldalor.utils.ShowToast;
import com.caldalor.utils.StringUtil;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {
    private EditText et_phone, et_code, et_pwd;
    private Button btnGetCode;
    private FindEntity mFindEntity;
    int retry = -1;
    /**
     * Countdown length in seconds; count is reset to it each time a code is requested.
     */
    int TIME_DELAY = 120;
    int count = TIME_DELAY;
    /**
     * Message id for the one-second countdown tick.
     */
    public static final int COUNT_TIME = 10;
    /**
     * 倒计时
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_TIME:
                    // Example: count starts at 120, and the first tick runs at once and shows 119.
                    // Each later tick comes 1 s after the previous one, until count reaches 0 and
                    // stopTime re-enables the button.
                    count--;
                    if (count <= 0) {
                        stopTime();
                    } else {
                        btnGetCode.setEnabled(false);
                        btnGetCode.setText(count + "s后重新获取");
                        handler.sendEmptyMessageDelayed(COUNT_TIME, 1000);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        initView();
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_valicode);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btnGetCode = (Button) findViewById(R.id.get_code);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                getCode();
                break;
            case R.id.btn_register:
                update();
                break;
            default:
                break;
        }
    }

    private void getCode() {
        String phoneStr = et_phone.getText().toString();
        if (phoneStr == null || phoneStr.trim().length() == 0) {
            showCusToast("请输入手机号！");
        } else {
            phoneStr = phoneStr.trim();
            if (!StringUtil.isMobile(phoneStr)) {
                showCusToast("请输入正确的手机号！");
            } else {
                checkPhone(phoneStr);
            }
        }
    }

    private void checkPhone(String phoneStr) {
        FindCheckPhoneManager manager = new FindCheckPhoneManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<FindEntity>() {
            @Override
            public void OnStart() {
                showNetLoadingProgressDialog("正在获取数据");
                // The countdown starts as soon as the request starts, not when the code is
                // confirmed sent, so errors and rejected responses must call stopTime to unlock
                // the button.
                count = TIME_DELAY;
                handler.sendEmptyMessage(COUNT_TIME);
            }

            @Override
            public void OnError(String error, int code) {
                hideNetLoadingProgressDialog();
                stopTime();
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(FindEntity result) {
                hideNetLoadingProgressDialog();
                if (result != null) {
                    if ("1".equals(result.status)) {
                        // Only a status of "1" stores the result. A later failed check does not
                        // clear a result stored earlier.
                        mFindEntity = result;
                    } else {
                        ShowToast.shortLength(result.msg);
                        stopTime();
                    }
                } else {
                    ShowToast.shortLength("请求失败");
                    stopTime();
                }
            }
        });
        manager.checkPhone(phoneStr);
    }

    void stopTime() {
        btnGetCode.setEnabled(true);
        btnGetCode.setText("重新获取");
        // Removing the pending ticks is what ends the countdown. Without it, the queued message
        // would keep decrementing and disable the button again.
        handler.removeMessages(COUNT_TIME);
    }

    private void update() {
        String phoneStr = et_phone.getText().toString();
        if (phoneStr == null || phoneStr.trim().length() == 0) {
            showCusToast("请输入手机号！");
        } else {
            if (!StringUtil.isMobile(phoneStr.trim())) {
                showCusToast("请输入正确的手机号！");
            } else {
                String codeStr = et_code.getText().toString();
                if (codeStr == null || codeStr.trim().length() == 0) {
                    showCusToast("请输入验证码！");
                } else {
                    codeStr = codeStr.trim();
                    // The password is checked for emptiness after trimming, but it is passed to
                    // isPassWord and sent untrimmed, while the code is trimmed before sending.
                    String loginPwd = et_pwd.getText().toString();
                    if (loginPwd == null || loginPwd.trim().length() == 0) {
                        showCusToast("请设置登录密码！");
                    } else {
                        if (!StringUtil.isPassWord(loginPwd)) {
                            showCusToast("密码格式不正确！");
                        } else {
                            // mFindEntity stays null until a phone check has succeeded, and that
                            // case is reported to the user as a wrong code.
                            if (mFindEntity == null) {
                                showCusToast("验证码错误");
                            } else {
                                UpdateMananger manager = new UpdateMananger();
                                manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
                                    @Override
                                    public void OnStart() {
                                        showNetLoadingProgressDialog("正在修改");
                                    }

                                    @Override
                                    public void OnError(String error, int code) {
                                        hideNetLoadingProgressDialog();
                                    }

                                    @Override
                                    public void OnSucceed() {

                                    }

                                    @Override
                                    public void OnEnd(BaseEntity result) {
                                        hideNetLoadingProgressDialog();
                                        if (result != null) {
                                            if ("1".equals(result.status)) {
                                                toLogin();
                                            }
                                            // The server message is shown on success as well as on
                                            // failure, after toLogin has already started
                                            // LoginActivity.
                                            ShowToast.shortLength(result.msg);
                                        } else {
                                            ShowToast.shortLength("修改失败");
                                        }
                                    }
                                });
                                // Precondition: a successful check returned at least one user, and
                                // only the first user's id is sent with the code and password.
                                FindEntity.UserObject userObject = mFindEntity.userobject.get(0);
                                manager.update(codeStr, loginPwd, userObject.userId);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued ticks so the handler does not touch the button after the activity is
        // destroyed.
        handler.removeMessages(COUNT_TIME);
        super.onDestroy();
    }

    private void toLogin() {
        // finish removes this screen, so going back from the login screen does not return to the
        // reset form.
        Intent intent = new Intent(sInstance, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
