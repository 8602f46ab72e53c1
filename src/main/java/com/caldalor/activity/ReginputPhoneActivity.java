/*
 * First step of registration or password recovery. The user enters a phone number, which is
 * checked locally and then sent to the server through CheckPhoneManager. The flow then moves on to
 * ReginputValicodeActivity, passing the phone number and closing this screen. Whether a
 * "forget_pwd" extra is present selects recovery mode, and its value is passed on unchanged.
 */
package com.caldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.caldalor.R;
import com.caldalor.entity.BaseEntity;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.CheckPhoneManager;
import com.caldalor.utils.ShowToast;
import com.caldalor.utils.StringUtil;
import com.caldalor.views.ComTitleView;

public class ReginputPhoneActivity extends BaseActivity {

    private ComTitleView mComTitleView;

    EditText etPhoneNumber = null;
    Button btnNext = null;
    ReginputPhoneActivity context = null;
    private String isForgetPwdActivity = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // context is set before anything else and later serves as the Intent source in toRegister.
        context = this;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_reg_inputphone);
        initViews();
        initListener();
    }

    public void initViews() {
        mComTitleView = (ComTitleView) findViewById(R.id.main_title);
        isForgetPwdActivity = getIntent().getStringExtra("forget_pwd");
        // Any non-null "forget_pwd" extra selects recovery mode, both for this title and for the
        // branch in OnEnd.
        mComTitleView.setComTitle(isForgetPwdActivity == null ? "注册" : "找回密码");

        etPhoneNumber = (EditText) findViewById(R.id.et_phonenumber);
        btnNext = (Button) findViewById(R.id.btn_register);
    }

    public void initListener() {
        btnNext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Validation runs in order: no text, then blank text, then the trimmed number
                // checked with StringUtil.isMobile. Only a number that passes every check reaches
                // the server.
                if (etPhoneNumber.getText() == null) {
                    showCusToast("请输入手机号！");
                } else {
                    String phoneStr = etPhoneNumber.getText().toString();
                    if (phoneStr == null || phoneStr.trim().length() == 0) {
                        showCusToast("请输入手机号！");
                    } else {
                        // Trimming before the format check means leading or trailing spaces
                        // neither fail validation nor reach the server.
                        phoneStr = phoneStr.trim();
                        if (!StringUtil.isMobile(phoneStr)) {
                            showCusToast("请输入正确的手机号！");
                        } else {
                            checkPhone(phoneStr);
                        }
                    }

                }
            }
        });
    }

    private void checkPhone(final String phoneStr) {
        CheckPhoneManager manager = new CheckPhoneManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<BaseEntity>() {
            @Override
            public void OnStart() {
                showNetLoadingProgressDialog("正在获取数据");
            }

            @Override
            public void OnError(String msg, int code) {
                // A network error does not block the flow; the user goes on to the next step
                // without the server check.
                hideNetLoadingProgressDialog();
                toRegister(phoneStr);
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(BaseEntity entity) {
                hideNetLoadingProgressDialog();
                if (entity != null) {
                    // Status "1" (a new number) continues, and so does any status in recovery. Else
                    // the server message shows and the user stays here. A null result continues too.
                    if ("1".equals(entity.status) || isForgetPwdActivity != null) {
                        toRegister(phoneStr);
                    } else {
                        ShowToast.shortLength(entity.msg);
                    }
                }else{
                    toRegister(phoneStr);
                }
            }
        });
        // The listener is set before the request starts, so every callback, including OnStart, is
        // delivered to it.
        manager.checkPhone(phoneStr);
    }

    private void toRegister(String phoneStr) {
        // The mode flag is forwarded so the next screen stays in registration or recovery mode.
        Intent it = new Intent(context, ReginputValicodeActivity.class).putExtra("phone", phoneStr)
                .putExtra("forget_pwd", isForgetPwdActivity);
        startActivity(it);
        // finish removes this screen from the back stack, so Back from the next step does not
        // return here.
        finish();
    }
}
