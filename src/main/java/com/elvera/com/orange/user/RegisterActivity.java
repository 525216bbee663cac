/*
 * Collects a phone number and a city dialing code, then passes both to a verification screen for
 * registration. The city row and the arrow icon open a picker, and its result updates the shown
 * city name and the code. The phone field's watcher turns the register button on or off. The
 * register button starts ValidateCodeActivity with the number and the code as extras. When that
 * screen returns RESULT_OK, this one opens login and closes itself.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elvera.com.R;
import com.elvera.com.orange.model.CityModel;
import com.elvera.com.orange.ui.ClearEditText;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.UIUtils;

import java.util.ArrayList;

/**
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
    private static final String TAG = "RegisterActivity";
    private ImageView select;  //选择城市
    private LinearLayout register_btn;  //注册
    private TextView city;  //城市名字
    private ClearEditText phone;
    private RelativeLayout city_id_layout;  //城市图标
    /**
     * Request code for the verification screen; the city picker uses request code 0, so
     * onActivityResult can tell the two results apart.
     */
    private static final int CODE_REGIST = 1001;
    private LinearLayout mAgreementLayout;
    private ScrollView scrollView;
    /**
     * Last city name returned by the picker; it stays null until a picker result arrives, while
     * the label starts with R.string.china.
     */
    private String cityName = null;
    /**
     * Sent as the "cityCode" extra after conversion to a String; it holds 8611 until the picker
     * returns a code, and falls back to 8611 when a result has none.
     */
    private int code = 8611;
    private ArrayList<CityModel> cityModels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setTitle(R.string.register);
        setBackText(-1);
        setActionBarColor(R.color.white_100_percent);
        setAction(-1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mAgreementLayout = (LinearLayout) findViewById(R.id.ll_jiacheng);
        // 注册
        register_btn = (LinearLayout) findViewById(R.id.register_btn);
        register_btn.setOnClickListener(this);
        // 选择城市
        select = (ImageView) findViewById(R.id.select);
        select.setOnClickListener(this);
        cityModels = new ArrayList<CityModel>();
        city = (TextView) findViewById(R.id.city);
        city.setText(R.string.china);
        // 输入手机号
        phone = (ClearEditText) findViewById(R.id.phone);
        findViewById(R.id.old_user_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.startLoginActivity(RegisterActivity.this);
                // Finishing here removes registration from the back stack, so pressing back from
                // login does not return to it.
                finish();
            }
        });
        phone.setFocusable(true);
        phone.setFocusableInTouchMode(true);
        // The activity is its own watcher and only onTextChanged acts, so the button state follows
        // every edit.
        phone.addTextChangedListener(this);
        // 点击城市的按钮
        city_id_layout = (RelativeLayout) findViewById(R.id.city_id_layout);
        city_id_layout.setOnClickListener(this);
        mAgreementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RegisterActivity.this,UserAgreementActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_id_layout:
            case R.id.select:
                // Both views open the same picker under request code 0, whose answer
                // onActivityResult handles.
                UIUtils.startActivityForResult(0, this, SortListViewActivity.class);
                break;

            case R.id.register_btn:
                //页面跳转
                //获得输入的手机号
                EditText phone = (EditText) findViewById(R.id.phone);
                String phoneVal = phone.getText().toString().trim();
                //设置跳转
                Intent intent = new Intent();
                intent.setClass(this, ValidateCodeActivity.class);
                // These extras give ValidateCodeActivity the flow ("register"), the dialing code,
                // the number and the send type "1"; its RESULT_OK comes back under CODE_REGIST.
                intent.putExtra("validateType", "register");
                intent.putExtra("cityCode", String.valueOf(code));
                intent.putExtra("phone", phoneVal);
                intent.putExtra("sendType", "1");
                startActivityForResult(intent, CODE_REGIST);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results leave the city and code as they were.
        if (resultCode != RESULT_OK) {
            return;
        }
        boolean hasCityName = false;
        boolean hasCode = false;
        // Example: a picker result with "cityName" but no "code" shows that name and resets code
        // to 8611, while a null Intent with RESULT_OK resets both the name and the code to their
        // defaults.
        switch (requestCode) {
            case 0:
                if (data != null) {
                    hasCityName = data.hasExtra("cityName");
                    hasCode = data.hasExtra("code");
                    if (hasCityName) {
                        cityName = data.getStringExtra("cityName");
                    } else {
                        cityName = getString(R.string.china);
                    }
                    if (hasCode) {
                        code = data.getIntExtra("code", 8611);
                    } else {
                        code = 8611;
                    }
                } else {
                    cityName = getString(R.string.china);
                    code = 8611;
                }
                city.setText(cityName);
                break;

            case CODE_REGIST:
                UIUtils.startLoginActivity(this);
                finish();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Any non-empty text, even spaces only, enables the button with the corners_bg look;
        // clearing the field greys the button and disables it.
        int len = s.toString().length();
        if(len > 0) {
            register_btn.setBackgroundResource(R.drawable.corners_bg);
            register_btn.setEnabled(true);
        } else {
            register_btn.setBackgroundResource(R.drawable.corners_gray_bg);
            register_btn.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
