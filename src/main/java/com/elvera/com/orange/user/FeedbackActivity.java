/*
 * Collects free-text feedback and submits it to the server. onCreate focuses the text field and,
 * 200 ms later on a Timer thread, toggles the soft keyboard. onDestroy cancels that timer and
 * hides the keyboard. The submit action rejects input that is empty after trimming and otherwise
 * sends it; on success it shows a centred custom toast and closes the screen.
 */
package com.elvera.com.orange.user;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 意见反馈页
 */
public class FeedbackActivity extends BaseActivity {

    private static final String TAG = "FeedbackActivity";

    private EditText feedback;
    /**
     * Runs the one-shot keyboard task; it is cancelled in onDestroy.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        setTitle(getString(R.string.feedback));
        setAction(R.string.submit, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        setActionTextColor(R.color.tab_text_color);

        feedback = (EditText) findViewById(R.id.feedback);
        feedback.setFocusable(true);
        feedback.setFocusableInTouchMode(true);
        feedback.requestFocus();
        timer = new Timer();
        // The task runs once after 200 ms on the Timer's background thread, not the main thread.
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling drops the keyboard task if the screen closes within 200 ms.
        timer.cancel();
        InputTools.closeKeybord(this);
    }

    private void submitFeedback(){
        String content = feedback.getText().toString().trim();
        // Whitespace-only text counts as empty and is not sent.
        if (StringUtil.isEmpty(content)){
            Toast.makeText(this,getString(R.string.content_isnull),Toast.LENGTH_SHORT).show();
        }else {
            showLoading();
            MncNetworkUtils.feedback(content,new MncNetworkUtils.ResponseListener() {
                @Override
                public <T> void onResponse(T response) {
                    hideLoading();
                    try {
                        BaseResponse res = (BaseResponse) response;
                        if (res.isSuccess()){
                            LayoutInflater inflater = getLayoutInflater();
                            // The toast uses its own layout, with the success text placed in
                            // feedback_status.
                            View layout = inflater.inflate(R.layout.toast_style,null);
                            TextView toast_text = (TextView) layout.findViewById(R.id.feedback_status);
                            toast_text.setText(R.string.feedback_submit_success);
                            Toast toast = new Toast(getApplicationContext());
                            toast.setGravity(Gravity.CENTER_HORIZONTAL |
                                    Gravity.CENTER, 0, 0);// 设置居中

                            // The toast is shown before finish and keeps the long duration while
                            // the activity closes.
                            toast.setDuration(Toast.LENGTH_LONG);
                            toast.setView(layout);
                            toast.show();
                            finish();
                        }
                    }catch (Exception e){

                    }
                }

                // A network error shows the retry state; a non-success reply does nothing, so the
                // text stays for another attempt.
                @Override
                public void onErrorResponse(VolleyError error) {
                    showRetry();
                }
            });
        }
    }

}
