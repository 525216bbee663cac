/*
 * Completes registration. It collects a password and its confirmation, sends them with the phone
 * and verification code extras through MncNetworkUtils.register, and logs the user in on success.
 * The activity is its own TextWatcher on the password field and enables the register button only
 * while that field has text. onClick validates the input and shows the loading view. The callback
 * then stores the phone and password in the returned account data, passes that data to
 * AccountUtils.login and finishes with RESULT_OK.
 */
package com.elvera.com.orange.user;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.LoginResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;

public class SetPasswordActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = "SetPasswordActivity";
    private LinearLayout register_btn;
    private String phone;
    private EditText password;
    private EditText confirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setpassword);

        setTitle(R.string.password);
        setBackText(-1);
        setActionBarColor(R.color.white_100_percent);

        register_btn = (LinearLayout) findViewById(R.id.register_btn);
        register_btn.setOnClickListener(this);

        password = (EditText) findViewById(R.id.password);
        confirmPassword = (EditText) findViewById(R.id.confirm_password);
        password.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_btn:
                InputTools.closeKeybord(this);
                // The extras are read at click time rather than in onCreate, and either may be
                // null if the caller omitted it.
                final String mobile = getIntent().getStringExtra("phone");
                final String vcode = getIntent().getStringExtra("vcode");
                // Passwords are not trimmed here, so "abc " and "abc" do not match, and spaces are
                // sent exactly as typed.
                final String pwd = password.getText().toString();
                final String confirmPwd = confirmPassword.getText().toString();
                if (StringUtil.isEmpty(pwd)) {
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!pwd.equals(confirmPwd)) {
                    Toast.makeText(this, "两次密码输入不一致", Toast.LENGTH_SHORT).show();
                    return;
                }
                showLoading();
                MncNetworkUtils.register(mobile, pwd, vcode, new MncNetworkUtils.ResponseListener() {
                    @Override
                    public <T> void onResponse(T response) {
                        hideLoading();
                        try {
                            LoginResponse res = (LoginResponse) response;
                            if (res.isSuccess()) {
                                // The phone and password are written into res.data before login,
                                // so AccountUtils.login receives them alongside the server's
                                // fields.
                                res.data.phone = mobile;
                                res.data.pwd = pwd;
                                AccountUtils.login(res.data);
                                SetPasswordActivity.this.setResult(RESULT_OK);
                                finish();
                            } else {
                                // A server-reported failure shows its message; the loading view
                                // was already hidden at the top of the callback.
                                Toast.makeText(SetPasswordActivity.this, res.message, Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            // Exceptions such as a failed cast or a null data field are printed,
                            // and the screen stays open.
                            e.printStackTrace();
                        }
                    }
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error shows the retry view and leaves the entered passwords in
                        // place.
                        showRetry();
                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button follows the password field's length only: an empty field greys and disables
        // it, and one or more characters enable it.
        int len = s.toString().length();
        if (len > 0) {
            register_btn.setEnabled(true);
            register_btn.setBackgroundResource(R.drawable.corners_bg);
        } else {
            register_btn.setEnabled(false);
            register_btn.setBackgroundResource(R.drawable.corners_gray_bg);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
