/*
 * Edits a rail's name on the device itself and hands it back to the caller as the activity result;
 * nothing is sent to the server here. The old name comes in as KEY_RAIL_NAME, and the device comes
 * in under KEY_DEVICE_INFO, where it only sets the back icon and the action colour.
 */
package com.elvera.com.orange.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;

public class EditRailNickNameActivity extends BaseActivity {
    private static final String TAG = "EditRailNickNameAcivity";
    public static final String KEY_RAIL_NAME = "rail_name";
    public static final String KEY_DEVICE_INFO = "key_device_info";
    private EditText nickNameEdit;
    private String railName;
    private DeviceInfo mDeviceInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            railName = getIntent().getStringExtra(KEY_RAIL_NAME);
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }
        setContentView(R.layout.activity_edit_rail_name);
        setTitle(R.string.rail_nickname_nopoint);
        setBackText(-1);
        setBackIcon(DeviceInfo.getBackIconRes(mDeviceInfo.deviceType));
        setAction(R.string.save, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onSave();
            }
        });
        setActionTextColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType));

        nickNameEdit = (EditText) findViewById(R.id.nickname);
        // A missing extra gives a null name, which leaves the field empty and the cursor at 0.
        nickNameEdit.setText(railName);

        nickNameEdit.setSelection(nickNameEdit.getText().toString().length());//将光标移至字符串末尾
    }

    private void onSave() {
        InputTools.closeKeybord(this);
        // The input is trimmed, so spaces alone count as empty: the screen stays open and shows a
        // toast.
        String nickName = nickNameEdit.getText().toString().trim();
        // Also hides the keyboard through the input method service, using the field's window
        // token.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(nickNameEdit.getWindowToken(), 0);
        if (StringUtil.isEmpty(nickName)) {
            Toast.makeText(EditRailNickNameActivity.this, getString(R.string.my_nickname_isnull), Toast.LENGTH_SHORT).show();
        } else {
            nickNameEdit.clearFocus();
            // The name travels as the result Intent's action string, not as an extra, so the
            // caller has to read it from there; typing "Home " returns the action "Home".
            Intent intent = new Intent(nickName);
            setResult(RESULT_OK,
                    intent);
            // Finishing right after setResult delivers RESULT_OK and the intent to the caller.
            finish();
        }
    }

}
