/*
 * Sends an SMS code to the phone from the extras as soon as it opens. It counts down on the send
 * button until another code may be requested, then passes the typed code with the phone to the
 * next password screen. The validateType extra picks that screen and how the flow ends:
 * registration waits for its result and hands RESULT_OK back, while password recovery replaces
 * this screen. The countdown runs on mHandler through mTick, which onDestroy removes so no tick
 * touches the views afterwards.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.SmsResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;

/**
 * 短信验证码：注册（validateType "register"）或找回密码（"findpassword"）
 */
public class ValidateCodeActivity extends BaseActivity implements View.OnClickListener {
    private static final int CODE_SET_PASSWORD = 1001;
    private String validateType;
    private String phone;
    private EditText validateCode;
    private TextView sendBtn;
    private int seconds;
    private final Handler mHandler = new Handler();
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            // Each run decrements first, then shows the remaining seconds and schedules itself one
            // second later. When the count reaches zero, the button text is reset and the button
            // is enabled again.
            if (--seconds > 0) {
                sendBtn.setText(getString(R.string.resend_frame, seconds));
                mHandler.postDelayed(this, 1000);
            } else {
                sendBtn.setText(R.string.get_validate_code);
                sendBtn.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_code);
        setTitle(R.string.validate_code);
        setBackText(-1);
        setActionBarColor(R.color.white_100_percent);
        validateType = getIntent().getStringExtra("validateType");
        phone = getIntent().getStringExtra("phone");
        ((TextView) findViewById(R.id.phone)).setText(phone);
        validateCode = (EditText) findViewById(R.id.validate_code);
        sendBtn = (TextView) findViewById(R.id.send_code_btn);
        sendBtn.setOnClickListener(this);
        findViewById(R.id.next_btn).setOnClickListener(this);
        sendCode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(mTick);
    }

    private void sendCode() {
        // The button is disabled before the request, so repeated taps cannot send a second code
        // while one is pending. Each failure path below enables it again.
        sendBtn.setEnabled(false);
        showLoading();
        // cityCode and sendType are forwarded from the extras untouched.
        MncNetworkUtils.sendSmsCode(phone, getIntent().getStringExtra("cityCode"),
                getIntent().getStringExtra("sendType"), new MncNetworkUtils.ResponseListener() {
                    @Override
                    public <T> void onResponse(T response) {
                        hideLoading();
                        SmsResponse res = (SmsResponse) response;
                        if (res.isSuccess()) {
                            // 倒计时结束前不能再次获取
                            seconds = res.data.expireSeconds + 1;
                            // The extra second offsets the decrement at the start of mTick. With
                            // expireSeconds 60, seconds becomes 61, this immediate run shows 60,
                            // and the button is enabled again 60 ticks later.
                            mTick.run();
                            return;
                        }
                        sendBtn.setEnabled(true);
                        // isExists marks a phone that is already registered, which gets its own
                        // message instead of the server text.
                        if (res.isExists()) {
                            Toast.makeText(ValidateCodeActivity.this, R.string.phone_exists, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(ValidateCodeActivity.this, res.message, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        sendBtn.setEnabled(true);
                        showRetry();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_code_btn:
                sendCode();
                break;
            case R.id.next_btn:
                InputTools.closeKeybord(this);
                String vcode = validateCode.getText().toString().trim();
                // Only emptiness is checked here. The code is passed on with the phone, not
                // verified on this screen.
                if (StringUtil.isEmpty(vcode)) {
                    Toast.makeText(this, R.string.validate_code_isnull, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent(this, "register".equals(validateType)
                        ? SetPasswordActivity.class : SetNewPasswordActivity.class);
                intent.putExtra("phone", phone);
                intent.putExtra("vcode", vcode);
                if ("register".equals(validateType)) {
                    // For registration this screen stays on the stack and waits for
                    // SetPasswordActivity's result. Password recovery finishes now, so Back skips
                    // this screen.
                    startActivityForResult(intent, CODE_SET_PASSWORD);
                } else {
                    startActivity(intent);
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 注册成功，结果交回注册页面
        if (requestCode == CODE_SET_PASSWORD && resultCode == RESULT_OK) {
            // This runs only for this request's RESULT_OK. Any other result leaves the user here
            // to resend or try again.
            setResult(RESULT_OK);
            finish();
        }
    }
}
