/*
 * Lets the user change their password: the save action in the title bar checks the three fields
 * and, when they pass, sends the old and new passwords to the server. Focus goes to the
 * old-password field, and a timer toggles the soft keyboard half a second after creation;
 * onDestroy cancels the timer and closes the keyboard. On success it broadcasts a finish message,
 * calls AccountUtils.login with null, shows a centered custom toast, opens the login screen and
 * finishes itself. On refusal the server's message is shown.
 */
package com.elvera.com.orange.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.Manifest;
import com.elvera.com.R;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.MncNetworkUtils.ResponseListener;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

public class ModifyPasswordActivity extends BaseActivity {
    private static final String TAG = "ModifyPasswordActivity";
    private EditText oldPwd;
    private EditText newPwd;
    private EditText confirmPwd;
    private TextView save;
    /**
     * Holds the one-shot keyboard task so onDestroy can cancel it if the activity closes within
     * the 500 ms delay.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);
        setTitle(R.string.modify_password);
        setActionTextColor(R.color.tab_text_color);
        setAction(R.string.save, -1, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three values are trimmed, so surrounding spaces are never part of the
                // password that is checked or sent.
                String oldPwdVal = oldPwd.getText().toString().trim();
                String newPwdVal = newPwd.getText().toString().trim();
                String confirmPwdVal = confirmPwd.getText().toString().trim();
                // Checks run in order and stop at the first failure: empty old, empty new, then
                // mismatch. An empty confirm field fails only through the mismatch check, for
                // example new "abc" against confirm "".
                if (StringUtil.isEmpty(oldPwdVal)) {
                    Toast.makeText(ModifyPasswordActivity.this, ModifyPasswordActivity.this.getString(R.string.oldpassword_isnull), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (StringUtil.isEmpty(newPwdVal)) {
                    Toast.makeText(ModifyPasswordActivity.this, ModifyPasswordActivity.this.getString(R.string.newpassword_isnull), Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                if (!newPwdVal.equals(confirmPwdVal)) {
                    Toast.makeText(ModifyPasswordActivity.this, ModifyPasswordActivity.this.getString(R.string.passwor_not_same),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                modifyPassword(oldPwdVal, newPwdVal);
            }
        });
        // The fields are looked up after the save listener is registered, and the listener reads
        // them only when clicked, by which point they are set.
        oldPwd = (EditText) findViewById(R.id.old_pwd);
        newPwd = (EditText) findViewById(R.id.new_pwd);
        confirmPwd = (EditText) findViewById(R.id.confirm_pwd);
        // 设置编辑框获取焦点，并显示软件盘
        oldPwd.setFocusable(true);
        oldPwd.setFocusableInTouchMode(true);
        oldPwd.requestFocus();
        // toggleSoftInput flips the keyboard between shown and hidden rather than forcing it
        // shown, and the task runs on the Timer's own thread after 500 ms.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops the keyboard task if it has not fired yet.
        timer.cancel();
        InputTools.closeKeybord(this);
    }

    private void modifyPassword(String oldPwdVal, String newPwdVal) {
        // hideLoading runs on any reply, while a network error shows the retry state instead.
        showLoading();
        MncNetworkUtils.modifyPwd(oldPwdVal, newPwdVal, new ResponseListener() {

            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                try {
                    BaseResponse res = (BaseResponse) response;
                    if (res.isSuccess()) {
                        // The broadcast goes out before AccountUtils.login is called with null,
                        // and only receivers holding the JPUSH_MESSAGE permission get it.
                        sendReceiver();
                        AccountUtils.login(null);
                        View layout = View.inflate(ModifyPasswordActivity.this, R.layout.toast_style, null);
                        ((TextView) layout.findViewById(R.id.feedback_status)).setText(R.string.password_modify_success);
                        // The toast is built on the application context, since this activity
                        // finishes right after showing it.
                        Toast toast = new Toast(getApplicationContext());
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.setDuration(Toast.LENGTH_LONG);
                        toast.setView(layout);
                        toast.show();
                        Intent intent = new Intent(ModifyPasswordActivity.this, LoginActivity.class);

                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(ModifyPasswordActivity.this, res.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                showRetry();
            }

        });
    }

    /**
     * Builds the broadcast with the MESSAGE_RECEIVED_ACTION action and the extra "tag" set to
     * "finish".
     */
    private void sendReceiver() {
        Intent intent = new Intent();
        intent.setAction("com.elvera.com.MESSAGE_RECEIVED_ACTION");
        intent.putExtra("tag", "finish");
        sendBroadcast(intent, Manifest.permission.JPUSH_MESSAGE);
    }
}
