/*
 * Second step of phone sign-up or password reset. It receives a phone number by intent and
 * requests an SMS code for it at once, then collects the code and a new password. A Handler runs a
 * once-per-second countdown on the get-code button. Each request's start callback begins that
 * countdown, and stopTime ends it when it reaches zero or a request fails; onDestroy drops any
 * pending tick. The forget_pwd extra picks the submit path: when it is empty, RegisterManager
 * registers the user and login opens; otherwise UserForgetPwdTask resets the password in the
 * background and closes the page.
 */
package com.caldalor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.common.UserService;
import com.caldalor.entity.BaseEntity;
import com.caldalor.entity.SmsCodeEntity;
import com.caldalor.entity.UserInfo;
import com.caldalor.entity.response.CommonResponse;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.RegisterManager;
import com.caldalor.manager.SmsCodeManager;
import com.caldalor.utils.ShowToast;
import com.caldalor.utils.StringUtil;

/**
 * 注册输入验证码页面
 */
public class ReginputValicodeActivity extends BaseActivity {
    /**
     * What-code of the self-posted tick message; removeMessages uses it to cancel every queued
     * tick at once.
     */
    public static final int COUNT_TIME = 10;
    EditText et_valicode = null;
    EditText et_pwd = null;
    Button btnNext = null;
    Button btnGetCode = null;
    ReginputValicodeActivity context = null;
    String phone = null;//电话号
    private String isForgetPwdActivity;//是否由忘记密码进入
    /**
     * Countdown length in seconds; count holds the seconds left and is reset to this value before
     * each SMS request.
     */
    int TIME_DELAY = 120;
    int count = TIME_DELAY;

    /**
     * Each COUNT_TIME tick decrements count and posts the next tick one second later. With
     * TIME_DELAY 120 the first tick shows 119s and the last shows 1s, and at 0 stopTime re-enables
     * the button. The Handler is created with the activity, so ticks run on the thread that owns
     * the views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case COUNT_TIME:


                    count--;
                    if (count <= 0) {
                        stopTime();
                    } else {
                        btnGetCode.setEnabled(false);
                        btnGetCode.setText(count + "s后重新获取");
                        handler.sendEmptyMessageDelayed(COUNT_TIME, 1000);
                    }
                    break;
            }
        }
    };
    /**
     * Incremented at each request start; starting at -1 makes it 0 after the first request.
     */
    int retry = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so UserForgetPwdTask can pass it to UserService.
        context = ReginputValicodeActivity.this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_inputvalicode);
        initViews();
        initListener();
        phone = getIntent().getStringExtra("phone");
        // The SMS request goes out only for a non-blank number that passes StringUtil.isMobile;
        // otherwise the page shows an error and closes, because every later step uses this number.
        if (phone != null && phone.trim().length() != 0 && StringUtil.isMobile(phone)) {
            getSmsCode();
        } else {
            showCusToast("请输入正确的手机号！");
            finish();
        }
    }

    /**
     * OnStart resets count and sends the first tick immediately. A null result, or an error with a
     * non-empty message, stops the countdown so the button can be pressed again.
     */
    private void getSmsCode() {
        SmsCodeManager manager = new SmsCodeManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<SmsCodeEntity>() {

            @Override
            public void OnStart() {
                count = TIME_DELAY;
                handler.sendEmptyMessage(COUNT_TIME);
                retry++;
            }

            @Override
            public void OnError(String msg, int statuscode) {
                // An error with an empty message leaves the countdown running until it expires.
                if (!TextUtils.isEmpty(msg)) {
                    showCusToast("获取验证码失败");
                    stopTime();
                }
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(SmsCodeEntity result) {
                if (result != null) {
                    ShowToast.shortLength(result.msg);
                } else {
                    showCusToast("获取验证码失败");
                    stopTime();
                }
            }

        });
        manager.sendSmsCode(phone);
    }

    /**
     * 初始化各控件
     */
    public void initViews() {
        // Read before the listeners are attached; a missing or empty extra selects the
        // registration path on submit.
        isForgetPwdActivity = getIntent().getStringExtra("forget_pwd");
        et_valicode = (EditText) findViewById(R.id.et_valicode);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        btnNext = (Button) findViewById(R.id.btn_register);
        btnGetCode = (Button) findViewById(R.id.get_code);
    }

    /**
     * 初始化各监听器
     */
    public void initListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: code present, password non-blank, password format. The
                // first failure shows its message and stops the submit. The code is trimmed, but
                // the password is sent as typed.
                if (et_valicode.getText() == null) {
                    showCusToast("请输入验证码！");
                    return;
                }
                String codeStr = et_valicode.getText().toString();

                if (codeStr == null || codeStr.trim().length() == 0) {
                    showCusToast("请输入验证码！");
                    return;
                }
                codeStr = codeStr.trim();
                String loginPwd = et_pwd.getText().toString();
                if (loginPwd == null || loginPwd.trim().length() == 0) {
                    showCusToast("请设置登录密码！");
                    return;
                }
                if (!StringUtil.isPassWord(loginPwd)) {
                    showCusToast("密码格式不正确！");
                    return;
                }

                if (TextUtils.isEmpty(isForgetPwdActivity)) {
                    register(codeStr, loginPwd);
                } else {
                    new UserForgetPwdTask(codeStr, loginPwd).execute();
                }
            }
        });

        btnGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press restarts the countdown from TIME_DELAY, because OnStart resets count.
                getSmsCode();
            }
        });

    }

    /**
     * 停止计时
     */
    void stopTime() {

        // Re-enables the button with retry text and drops any queued tick so the countdown halts.
        // Calling it with no tick pending only resets the button.
        btnGetCode.setEnabled(true);
        btnGetCode.setText("重新获取");
        handler.removeMessages(COUNT_TIME);
    }

    /**
     * 注册
     *
     * @param code     验证码
     * @param loginPwd 登录密码
     */
    private void register(String code, String loginPwd) {
        // The progress dialog is hidden whether the request ends or fails. Only status "1" moves
        // to login; the server message is toasted either way, and a null result shows a generic
        // failure.
        RegisterManager manager = new RegisterManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {

            @Override
            public void OnStart() {
                showNetLoadingProgressDialog("正在注册");
            }

            @Override
            public void OnError(String msg, int statuscode) {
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
                    ShowToast.shortLength(result.msg);
                } else {
                    ShowToast.shortLength("注册失败");
                }
            }

        });
        // The registration id from preferences defaults to an empty string when none is stored;
        // the device token comes from AppContext.
        manager.register(code, phone, loginPwd, "1", AppPreference.I().getString("tj.RegistrationId", ""), AppContext.sDeviceToken);
    }

    @Override
    protected void onDestroy() {
        // Removing queued ticks keeps the handler from updating the button after the activity is
        // destroyed.
        handler.removeMessages(COUNT_TIME);
        super.onDestroy();
    }

    /**
     * 跳转到登录
     */
    private void toLogin() {
        // Opens login and finishes this page, so pressing back does not return to the code form.
        Intent intent = new Intent(sInstance, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 修改密码的异步请求
     */
    class UserForgetPwdTask extends AsyncTask<Void, Void, CommonResponse<UserInfo>> {

        /**
         * Code and password are captured at submit time, while phone is read from the activity
         * field when the request runs.
         */
        private String smsCode;
        private String pwd;

        public UserForgetPwdTask(String smsCode, String pwd) {
            this.smsCode = smsCode;
            this.pwd = pwd;
        }

        @Override
        protected void onPreExecute() {
            showNetLoadingProgressDialog("请稍后...");
        }

        @Override
        protected void onPostExecute(CommonResponse<UserInfo> result) {
            // A successful reset closes the page. A failed reset shows the server message only
            // when it is non-empty, and a null result is reported as a network failure.
            hideNetLoadingProgressDialog();
            if (result != null) {
                if (result.isSuccess()) {
                    showCusToast("密码修改成功");
                    finish();

                } else {
                    if (!StringUtil.isEmpty(result.getMsg())) {
                        showCusToast(result.getMsg());
                    }
                }
            } else {
                showCusToast("修改密码失败，请检查网络");
            }
        }

        @Override
        protected CommonResponse<UserInfo> doInBackground(Void... params) {
            // Runs off the main thread, so it must not touch views.
            return UserService.userForgetPwd(context, smsCode, phone, pwd);
        }
    }

    /**
     * 获取验证码的异步请求
     */
    class GetCodeTask extends AsyncTask<String, Void, CommonResponse<Object>> {

        /**
         * Starts the countdown before the background request, as getSmsCode's OnStart does;
         * params[0] must hold the phone number.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            count = TIME_DELAY;
            handler.sendEmptyMessage(COUNT_TIME);
            retry++;

        }

        @Override
        protected CommonResponse<Object> doInBackground(String... params) {
            return UserService.getSMSCode(context, params[0]);
        }

        /**
         * Stops the countdown on an unsuccessful or null response; a successful one leaves it
         * running.
         */
        @Override
        protected void onPostExecute(CommonResponse<Object> result) {
            super.onPostExecute(result);
            if (result != null) {
                if (!result.isSuccess()) {
                    stopTime();
                    if (!StringUtil.isEmpty(result.getMsg())) {
                        showCusToast(result.getMsg());
                    }
                }
            } else {
                showCusToast("获取验证码失败");
                stopTime();
            }
        }

    }
}
