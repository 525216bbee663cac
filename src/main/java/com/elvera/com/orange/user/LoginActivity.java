/*
 * Validates the phone and password fields and sends the login request. On success it stores the
 * account through AccountUtils and opens HomeActivity. The other two buttons lead to registration,
 * which replaces this screen, or to password recovery, which keeps it underneath.
 */
package com.elvera.com.orange.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.HomeActivity;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.LoginResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;
import com.elvera.com.utils.UIUtils;

/**
 * 登录页面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phone;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle(R.string.login);
        setBackText(-1);
        setActionBarColor(R.color.white_100_percent);
        phone = (EditText) findViewById(R.id.phone);
        password = (EditText) findViewById(R.id.password);
        findViewById(R.id.login_btn).setOnClickListener(this);
        findViewById(R.id.to_register).setOnClickListener(this);
        findViewById(R.id.forget_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                // The keyboard is closed first, so it is hidden whatever the outcome of the checks
                // below.
                InputTools.closeKeybord(this);
                final String phoneVal = phone.getText().toString().trim();
                // Only the phone is trimmed. The password is sent exactly as typed, so leading or
                // trailing spaces are part of it.
                final String pwd = password.getText().toString();
                // Phone is checked before password, so with both empty only the phone message
                // appears.
                if (StringUtil.isEmpty(phoneVal)) {
                    Toast.makeText(this, getString(R.string.phone_isnull), Toast.LENGTH_SHORT).show();
                } else if (StringUtil.isEmpty(pwd)) {
                    Toast.makeText(this, getString(R.string.password_isnull), Toast.LENGTH_SHORT).show();
                } else {
                    login(phoneVal, pwd);
                }
                break;
            case R.id.to_register:
                UIUtils.startRegisterActivity(this);
                finish();
                break;
            case R.id.forget_password:
                UIUtils.startActivity(this, FindPasswordActivity.class);
                break;
        }
    }

    private void login(final String phoneVal, final String pwd) {
        showLoading();
        MncNetworkUtils.login(phoneVal, pwd, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                LoginResponse res = (LoginResponse) response;
                if (res.isSuccess()) {
                    // The typed phone and password are set on the response data before
                    // AccountUtils.login. That call saves the user and also stores phone and pwd
                    // for the automatic login.
                    res.data.phone = phoneVal;
                    res.data.pwd = pwd;
                    AccountUtils.login(res.data);
                    UIUtils.startActivity(LoginActivity.this, HomeActivity.class);
                    finish();
                } else {
                    // On a non-success response the server's message is shown as is, and the user
                    // stays here to try again.
                    Toast.makeText(LoginActivity.this, res.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                showRetry();
            }
        });
    }
}
