/*
 * Edits the user's nickname: the current value arrives as the "nickname" extra, and the save
 * action sends the trimmed text to the server. Text that is empty after trimming only shows a
 * toast. A successful response closes the screen, and a failed request shows the retry state.
 */
package com.elvera.com.orange.user;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.ui.ClearEditText;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.InputTools;
import com.elvera.com.utils.StringUtil;

/**
 * 个人昵称修改页
 */
public class EditNickNameActivity extends BaseActivity {

    private static final String TAG = "EditNickNameAcivity";

    /**
     * Holds the nickname being edited, prefilled from the intent.
     */
    private ClearEditText nickNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_nick_name);
        setTitle(getString(R.string.my_nickname));
        setActionTextColor(R.color.tab_text_color);
        setAction(R.string.save, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveNickName();
            }
        });

        String nickName = getIntent().getStringExtra("nickname");
        nickNameEdit = (ClearEditText) findViewById(R.id.nickname);
        nickNameEdit.setHint(R.string.input_your_nickname);
        nickNameEdit.setText(nickName);
        // Puts the cursor after the prefilled text; a null extra gives an empty field and position
        // 0.
        nickNameEdit.setSelection(nickNameEdit.getText().toString().length());
    }

    private void saveNickName(){
        InputTools.closeKeybord(this);
        // Trimming means input made only of spaces counts as empty; for example, "  " gets the
        // empty toast.
        String nickName = nickNameEdit.getText().toString().trim();
        if (StringUtil.isEmpty(nickName)){
            Toast.makeText(this,getString(R.string.my_nickname_isnull),Toast.LENGTH_SHORT).show();
        }else {
            showLoading();
            MncNetworkUtils.modifyName(nickName,new MncNetworkUtils.ResponseListener() {
                @Override
                public <T> void onResponse(T response) {
                    hideLoading();
                    try {
                        BaseResponse res = (BaseResponse) response;
                        // A response that is not successful, or not a BaseResponse, keeps the
                        // screen open with no message.
                        if (res.isSuccess()){
                            finish();
                        }
                    }catch (Exception e){

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    showRetry();
                }
            });
        }
    }
}
