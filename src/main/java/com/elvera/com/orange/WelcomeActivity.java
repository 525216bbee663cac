/*
 * Entry screen with two buttons that hand off to the login or registration screen and then finish,
 * so Back does not return here.
 */
package com.elvera.com.orange;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.elvera.com.R;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.UIUtils;

public class WelcomeActivity extends BaseActivity {

	private LinearLayout mLogin;
	private LinearLayout mReg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, hence before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// Lets the layout draw behind a translucent status bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); 
		
		mLogin = (LinearLayout) findViewById(R.id.welcome_login_btn);
		mReg = (LinearLayout) findViewById(R.id.welcome_reg_btn);

		mLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIUtils.startLoginActivity(WelcomeActivity.this);
				finish();
			}
		});
		mReg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				UIUtils.startRegisterActivity(WelcomeActivity.this);
				finish();
			}
		});
	}
}
