/*
 * Final step of a password reset. It takes the phone and verification code passed as extras,
 * collects a new password twice, and submits them through MncNetworkUtils.findPwd. A text watcher
 * on the first field enables the submit button only while that field is non-empty. onClick checks
 * that the trimmed password is present and matches the confirmation, then shows the loading view
 * and sends the request. A successful response opens LoginActivity and finishes with RESULT_OK; a
 * server-reported failure shows the returned message, and a network error shows the retry view.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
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
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;

public class SetNewPasswordActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "SetNewPasswordActivity";
    private EditText newpassword;
    private EditText confirm_password;
    private LinearLayout submit_btn;
    private String phone = null;
    private String vcode = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        setTitle(R.string.password);
        setBackText(-1);
        setActionBarColor(R.color.white_100_percent);

        submit_btn = (LinearLayout) findViewById(R.id.submit_btn);
        submit_btn.setOnClickListener(this);

        newpassword = (EditText) findViewById(R.id.newpassword);
        confirm_password = (EditText) findViewById(R.id.confirm_newpassword);
        // phone and vcode are read once here and reused in the request; either is null if the
        // caller did not supply it.
        phone = getIntent().getStringExtra("phone");
        vcode = getIntent().getStringExtra("vcode");


        newpassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the first password field is watched, so the button state follows its length
                // alone: typing one character enables the button, and deleting it again greys and
                // disables it.
                int len = s.toString().length();
                if (len > 0) {
                    submit_btn.setBackgroundResource(R.drawable.corners_bg);
                    submit_btn.setEnabled(true);
                } else {
                    submit_btn.setBackgroundResource(R.drawable.corners_gray_bg);
                    submit_btn.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                InputTools.closeKeybord(SetNewPasswordActivity.this);
                // Both values are trimmed before comparison, so "abc " and "abc" count as equal,
                // and the trimmed value is what gets sent.
                final String newPassword = newpassword.getText().toString().trim();
                final String confirmPassword = confirm_password.getText().toString().trim();
                if (StringUtil.isEmpty(newPassword)) {
                    Toast.makeText(this, getString(R.string.newpassword_isnull), Toast.LENGTH_SHORT).show();
                    return;
                } else if (newPassword.equals(confirmPassword)) {
                    showLoading();
                    // The callback hides the loading view before it looks at the result, so the
                    // view is dismissed on both success and server-reported failure.
                    MncNetworkUtils.findPwd(phone, newPassword, vcode, new MncNetworkUtils.ResponseListener() {
                        @Override
                        public <T> void onResponse(T response) {
                            hideLoading();
                            try {
                                // A failed cast or any other exception is caught and printed,
                                // which leaves the screen open with no message.
                                BaseResponse res = (BaseResponse) response;
                                if (res.isSuccess()) {
                                    Toast.makeText(SetNewPasswordActivity.this, res.message, Toast.LENGTH_SHORT).show();
                                    Intent intent = new Intent();
                                    // The login screen is started before this one finishes, so the
                                    // user lands on login and the caller receives RESULT_OK.
                                    intent.setClass(SetNewPasswordActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    SetNewPasswordActivity.this.setResult(RESULT_OK);
                                    SetNewPasswordActivity.this.finish();
                                } else {
                                    Toast.makeText(SetNewPasswordActivity.this, res.message, Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network error the retry view is shown; the grey button
                            // background set below is not changed here.
                            showRetry();
                        }
                    });

                    // This runs right after the request is queued, not when the reply arrives.
                    // Only the background changes, so the button stays enabled while the request
                    // is pending.
                    submit_btn.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_gray_bg));
                } else {
                    Toast.makeText(this, getString(R.string.passwor_not_same), Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                break;
        }
    }

}
