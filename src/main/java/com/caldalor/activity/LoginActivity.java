/*
 * Signs the user in with a user name and password, and links to registration and password reset.
 * login() rejects only empty fields, then the private overload sends the credentials through
 * LoginManager. A status of "1" marks the user as logged in, serializes the first returned user
 * through AppContext.saveObject and closes the screen. The server message is shown as a toast
 * either way, and a null result shows a generic failure message.
 */
package com.caldalor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.caldalor.AppContext;
import com.caldalor.AppPreference;
import com.caldalor.R;
import com.caldalor.entity.UserEntity;
import com.caldalor.manager.AbstractWebLoadManager;
import com.caldalor.manager.LoginManager;
import com.caldalor.utils.ShowToast;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    Button btnRegister, btnLogin;
    EditText userName, password;
    private LoginActivity mContext;
    private TextView tvForgetPassword;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mContext = this;
        initView();
    }

    private void initView() {
        btnRegister = (Button) findViewById(R.id.btn_register);
        btnLogin = (Button) findViewById(R.id.btn_login);
        userName = (EditText) findViewById(R.id.user_name);
        password = (EditText) findViewById(R.id.password);
        tvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);
        btnLogin.setOnClickListener(this);
        btnRegister.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_login) {
            login();

        } else if (id == R.id.tv_forget_password) {
            Intent it = new Intent(mContext, ForgetPwdActivity.class);
            // This screen is finished, so returning from password reset does not come back to it.
            finish();
            startActivity(it);

        } else if (id == R.id.btn_register) {
            Intent it = new Intent(mContext, RegiserActivity.class);
            startActivity(it);
            finish();
        }
    }

    /**
     * 登录
     */
    public void login() {
        String username = userName.getText().toString();
        // Only an exact empty string is rejected, so whitespace-only input is passed on to the
        // server.
        if (username == null || "".equals(username)) {
            showCusToast("用户名不能为空");
            return;
        }

        String pass = password.getText().toString();
        if (pass == null || "".equals(pass)) {
            showCusToast("密码不能为空");
            return;
        }
        login(username, pass);
    }

    private void login(String username, String password) {
        LoginManager manager = new LoginManager();
        manager.setOnWebLoadListener(new AbstractWebLoadManager.OnWebLoadListener<UserEntity>() {
            @Override
            public void OnStart() {
            }

            @Override
            public void OnError(String error, int code) {
            }

            @Override
            public void OnSucceed() {

            }

            @Override
            public void OnEnd(UserEntity result) {
                if (result != null) {
                    if ("1".equals(result.status)) {
                        AppPreference.I().setLogin(true);
                        // The file is named by UserEntity.User's simple class name, so
                        // AppContext.readObject can read it back under that same name. Only the
                        // first element of result.result is stored.
                        AppContext.getInstance().saveObject(result.result.get(0), UserEntity.User.class.getSimpleName());
                        finish();
                    }
                    ShowToast.shortLength(result.msg);
                } else {
                    ShowToast.shortLength("登录失败");
                }
            }
        });
        // Besides the credentials, the request carries the literal "1", a value read under the
        // "tj.RegistrationId" key with "" as fallback, and an empty string.
        manager.login(username, password, "1", AppPreference.I().getString("tj.RegistrationId", ""), "");
    }
}
