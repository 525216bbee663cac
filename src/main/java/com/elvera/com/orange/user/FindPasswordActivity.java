/*
 * Starts password recovery: the user picks a region, enters a phone number, and the code button
 * opens ValidateCodeActivity with the number, the region code and the fixed "findpassword" and "2"
 * values. The TextWatcher enables the button only while the phone field has text. Tapping the
 * region row opens SortListViewActivity for a result. onActivityResult then updates the shown name
 * and the code that later goes into the intent.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvera.com.R;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;
import com.elvera.com.utils.UIUtils;

/**
 * 密码找回
 */
public class FindPasswordActivity extends BaseActivity implements View.OnClickListener{

    private static final String TAG = "FindPasswordActivity";

    private EditText phone;
    private LinearLayout getvalidatecode_btn;
    private TextView city;
    private RelativeLayout cityid_layout;
    /**
     * Request code matching the region picker's result in onActivityResult.
     */
    private static int REQUEST_CODE_CITY = 1001;
    /**
     * Set only from the picker result; the label starts as the "china" string from resources.
     */
    private String cityName = null;
    /**
     * Region code sent to the code screen as a string; 8611 is used both at first and whenever the
     * picker returns no code.
     */
    private int code = 8611;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password);
        setTitle(R.string.findpwd);

        getvalidatecode_btn = (LinearLayout) findViewById(R.id.getvalidatecode_btn);
        getvalidatecode_btn.setOnClickListener(this);
        phone = (EditText) findViewById(R.id.phone);
        city = (TextView) findViewById(R.id.cityname);
        city.setText(R.string.china);
        cityid_layout = (RelativeLayout) findViewById(R.id.cityid_layout);
        cityid_layout.setOnClickListener(this);

        phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Any length counts, so a single space enables the button.
                int len = charSequence.toString().length();
                if (len > 0) {
                    getvalidatecode_btn.setBackgroundResource(R.drawable.corners_bg);
                    getvalidatecode_btn.setEnabled(true);
                } else {
                    getvalidatecode_btn.setBackgroundResource(R.drawable.corners_gray_bg);
                    // Disabled when the field is empty, for example after clearing it; before any
                    // typing, the button's state comes from the layout.
                    getvalidatecode_btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cityid_layout:
                UIUtils.startActivityForResult(REQUEST_CODE_CITY, this, SortListViewActivity.class);
                break;
            case R.id.getvalidatecode_btn:
                InputTools.closeKeybord(this);
                // The number is sent as typed, untrimmed.
                String phoneVal = phone.getText().toString();
                if (StringUtil.isEmpty(phoneVal)){
                    Toast.makeText(this,getString(R.string.phone_isnull),Toast.LENGTH_SHORT).show();
                }else {
                    Intent intent = new Intent();
                    intent.setClass(this,ValidateCodeActivity.class);
                    intent.putExtra("validateType","findpassword");
                    // The int code goes out as text; for example, 8611 becomes "8611".
                    intent.putExtra("cityCode", String.valueOf(code));
                    intent.putExtra("phone",phoneVal);
                    intent.putExtra("sendType","2");
                    // Started without a result, so this screen stays in the back stack under the
                    // code screen.
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing and keeps the previous name and code.
        if (requestCode == REQUEST_CODE_CITY && resultCode == RESULT_OK) {
            if (data != null) {
                boolean hasCityName = data.hasExtra("cityName");
                boolean hasCode = data.hasExtra("code");
                // Each missing extra, or a null data intent, falls back separately to the "china"
                // name and code 8611, so a result with only a code keeps the default name.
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
        }
    }
}
