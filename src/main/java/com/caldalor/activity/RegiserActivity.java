/*
 * Single-page sign-up in which the user enters a phone number, SMS code and password, accepts the
 * agreement and registers. Getting a code first checks the phone with CheckPhoneManager and only
 * then sends the SMS. Sending the SMS starts a Handler countdown on the get-code button; stopTime
 * ends it early on failure, and onDestroy drops pending ticks. Registering validates every field
 * in turn, calls RegisterManager, and on status "1" opens login and closes this page.
 */
package com.caldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.entity.BaseEntity;
import com.caldalor.entity.SmsCodeEntity;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.CheckPhoneManager;
import com.caldalor.manager.RegisterManager;
import com.caldalor.manager.SmsCodeManager;
import com.caldalor.utils.CustomDialogUtil;
import com.caldalor.utils.ShowToast;
import com.caldalor.utils.StringUtil;

/**
 * 注册信息
 */

public class RegiserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * What-code of the self-posted countdown tick; stopTime and onDestroy remove all queued ticks
     * by this code.
     */
    public static final int COUNT_TIME = 10;
    private EditText et_phone;
    private EditText et_code;
    private EditText et_pwd;
    private Button btnGetCode;
    private CheckBox mCheckBox;
    int retry = -1;
    /**
     * Countdown seconds; with 120, the button shows 119s down to 1s before stopTime re-enables it.
     */
    int TIME_DELAY = 120;
    int count = TIME_DELAY;
    /**
     * Each tick decrements count and re-posts itself one second later until count reaches 0, then
     * stopTime restores the button.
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

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_code = (EditText) findViewById(R.id.et_valicode);
        et_pwd = (EditText) findViewById(R.id.et_pwd);
        mCheckBox = (CheckBox) findViewById(R.id.cb);
        btnGetCode = (Button) findViewById(R.id.get_code);
    }

    /**
     * 展示法律申明的dialog
     */
    private void showDisclaimer() {
        CustomDialogUtil.showCustomerDialog(this, "免责申明", "    感谢您关注并使用本平台，本平台系示例数据服务商开发并维护的第三方机构信息发布平台。" +
                "\n    本平台所记载的信息、意见及观点旨在沟通研究信息、交流证券研究经验。本平台的信息除注明本平台原创外，其他来源于市场公开资料或其他机构观点，" +
                "对我司依法转载的其他机构的观点，请以本平台所列明的原载出处为准。" +
                "\n    本平台出具或转载的任何研究观点，本平台不对其准确性、完整性作任何保证，也不保证所包含的信息及建议不会发生任何变更。" +
                "本平台力求内容的客观、公正，文中的观点、结论和建议仅供参考，任何情况下，不构成投资建议或评价，投资者据此做出的投资决策与本公司和信息出处无关。" +
                "\n    本平台历来遵守相应法律法规对证券行业的监管，一直重视证券研究及咨询服务的合规管理。" +
                "\n    订阅人复制、转载本平台内容，均需注明出处。" +
                "\n    示例数据服务商对本声明及平台内容具有唯一的修改权和最终解释权。", "确定", null, null);
    }

    /**
     * Dispatches clicks by view id to the get-code button, the register button and the license
     * text.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_code:
                getCode();
                break;
            case R.id.btn_register:
                register();
                break;
            case R.id.tv_license:
                //法律申明
                showDisclaimer();
                break;
        }
    }

    /**
     * Trims the phone number and validates it before any network call; a blank or malformed number
     * stops here with a message.
     */
    private void getCode() {
        String phoneStr = et_phone.getText().toString();
        if (phoneStr == null || phoneStr.trim().length() == 0) {
            showCusToast("请输入手机号！");
            return;
        }
        phoneStr = phoneStr.trim();
        if (!StringUtil.isMobile(phoneStr)) {
            showCusToast("请输入正确的手机号！");
            return;
        }
        checkPhone(phoneStr);
    }

    /**
     * 校验手机号
     *
     * @param phoneStr
     */
    private void checkPhone(final String phoneStr) {
        // The SMS is sent when the check returns status "1", errors, or returns null. Any other
        // status shows the server message and sends nothing, so only an explicit non-"1" answer
        // blocks the code.
        CheckPhoneManager manager = new CheckPhoneManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {

            @Override
            public void OnStart() {
                showNetLoadingProgressDialog("正在获取数据");
            }

            @Override
            public void OnError(String msg, int statuscode) {
                hideNetLoadingProgressDialog();
                toGetCode(phoneStr);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(BaseEntity result) {
                hideNetLoadingProgressDialog();
                if (result != null) {
                    if ("1".equals(result.status)) {
                        toGetCode(phoneStr);
                    } else {
                        ShowToast.shortLength(result.msg);
                    }

                } else {
                    toGetCode(phoneStr);
                }
            }

        });
        manager.checkPhone(phoneStr);
    }

    /**
     * 获取验证码
     *
     * @param phoneStr
     */
    private void toGetCode(String phoneStr) {
        // OnStart resets count to TIME_DELAY and sends the first tick immediately, so the button
        // locks as soon as the request begins.
        final SmsCodeManager manager = new SmsCodeManager();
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
        manager.sendSmsCode(phoneStr);
    }

    /**
     * 停止计时
     */
    void stopTime() {
        // Re-enables the button with retry text and removes queued ticks so the countdown halts.
        btnGetCode.setEnabled(true);
        btnGetCode.setText("重新获取");
        handler.removeMessages(COUNT_TIME);
    }

    /**
     * 注册
     */
    private void register() {
        // Checks run in order: agreement box, phone, code, password presence, password format. The
        // first failure shows its message and aborts. Phone and code are trimmed, but the password
        // is sent as typed.
        if (!mCheckBox.isChecked()) {
            showCusToast("您未同意用户协议！");
            return;
        }
        String phoneStr = et_phone.getText().toString();
        if (phoneStr == null || phoneStr.trim().length() == 0) {
            showCusToast("请输入手机号！");
            return;
        }
        phoneStr = phoneStr.trim();
        if (!StringUtil.isMobile(phoneStr)) {
            showCusToast("请输入正确的手机号！");
            return;
        }
        String codeStr = et_code.getText().toString();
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
                // Status "1" leads to login, the server message is shown in both cases, and a null
                // result shows a generic failure.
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
        manager.register(codeStr, phoneStr, loginPwd, "1", AppPreference.I().getString("tj.RegistrationId", ""), AppContext.sDeviceToken);
    }

    @Override
    protected void onDestroy() {
        // Removing queued ticks keeps the handler from updating the button after destruction.
        handler.removeMessages(COUNT_TIME);
        super.onDestroy();
    }

    /**
     * 跳转到登录
     */
    private void toLogin() {
        // Opens login and finishes this page, so pressing back does not return to the sign-up
        // form.
        Intent intent = new Intent(sInstance, LoginActivity.class);
        startActivity(intent);
        finish();
    }

}
