/*
 * Replaces the platform action bar content with an inflated bar holding back, title, action and
 * divider views. It offers setters that change those views, plus a loading dialog made on first
 * use. onCreate must run before any bar setter, since the setters use the views found there. The
 * back area finishes the activity, and a subclass may put its own bar view in place and return to
 * the base bar with null.
 */
package com.elvera.com.orange.ui.common;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.elvera.com.R;
import com.elvera.com.orange.ui.CustomProgressDialog;
import com.elvera.com.utils.ToastUtil;

/**
 * Base of the app's screens: a custom action bar view with back (icon and text), title, action
 * (text and/or icon) and a divider, and the loading dialog.
 */
public class BaseActivity extends Activity {
	/** 加载中对话框，子类可自行赋值 */
	protected CustomProgressDialog loadingView;

	private View mBarView;
	private TextView mTitleView;
	private ImageView mBackIcon;
	private TextView mBackText;
	private View mActionView;
	private TextView mActionText;
	private ImageView mActionIcon;
	private View mDivider;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bar is inflated without a parent; switchActionBar attaches it.
		mBarView = View.inflate(this, R.layout.action_bar_base, null);
		mTitleView = (TextView) mBarView.findViewById(R.id.base_title);
		mBackIcon = (ImageView) mBarView.findViewById(R.id.base_back_icon);
		mBackText = (TextView) mBarView.findViewById(R.id.base_back_text);
		mActionView = mBarView.findViewById(R.id.base_action);
		mActionText = (TextView) mBarView.findViewById(R.id.base_action_text);
		mActionIcon = (ImageView) mBarView.findViewById(R.id.base_action_icon);
		mDivider = mBarView.findViewById(R.id.base_divider);
		mBarView.findViewById(R.id.base_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Title and home icon are turned off so only the custom view shows. Without an action bar,
		// the bar view is inflated but never shown.
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
		}
		switchActionBar(null);
	}

	/**
	 * Puts the given view into the action bar; null puts the base bar back.
	 */
	public void switchActionBar(View view) {
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			View custom = view == null ? mBarView : view;
			actionBar.setCustomView(custom, new ActionBar.LayoutParams(
					ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
			// 自定义视图占满整个标题栏
			if (custom.getParent() instanceof Toolbar) {
				((Toolbar) custom.getParent()).setContentInsetsAbsolute(0, 0);
			}
		}
	}

	@Override
	protected void onTitleChanged(CharSequence title, int color) {
		super.onTitleChanged(title, color);
		// This can run before onCreate has found the title view, hence the null check. After
		// onCreate, every setTitle reaches the custom bar.
		if (mTitleView != null) {
			mTitleView.setText(title);
		}
	}

	@Override
	public void setTitleColor(int colorRes) {
		// Takes a colour resource id, not a colour value, and resolves it here.
		mTitleView.setTextColor(getResources().getColor(colorRes));
	}

	public void setBackIcon(int drawableRes) {
		mBackIcon.setImageResource(drawableRes);
	}

	/**
	 * -1 hides the back text.
	 */
	public void setBackText(int textRes) {
		setTextOrHide(mBackText, textRes);
	}

	/**
	 * Shows the action with a text and/or an icon (-1 for none) and gives its clicks to the
	 * listener.
	 */
	public void setAction(int textRes, int iconRes, View.OnClickListener listener) {
		setActionText(textRes);
		// -1 means no icon, matching the -1 text rule in setTextOrHide.
		if (iconRes == -1) {
			mActionIcon.setVisibility(View.GONE);
		} else {
			mActionIcon.setImageResource(iconRes);
			mActionIcon.setVisibility(View.VISIBLE);
		}
		// The action area is made visible and clickable whatever the text and icon settings are.
		mActionView.setVisibility(View.VISIBLE);
		mActionView.setOnClickListener(listener);
	}

	/**
	 * -1 hides the action text.
	 */
	public void setActionText(int textRes) {
		setTextOrHide(mActionText, textRes);
	}

	public void setActionTextColor(int colorRes) {
		mActionText.setTextColor(getResources().getColor(colorRes));
	}

	public void setActionEnabled(boolean enabled) {
		mActionView.setEnabled(enabled);
		// The text follows the area's enabled state, so both change together.
		mActionText.setEnabled(enabled);
	}

	public void setActionBarColor(int colorRes) {
		// Both the custom view and the action bar's own background get the colour.
		mBarView.setBackgroundColor(getResources().getColor(colorRes));
		ActionBar actionBar = getActionBar();
		if (actionBar != null) {
			actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorRes)));
		}
	}

	public void disableActionDivider() {
		mDivider.setVisibility(View.GONE);
	}

	private static void setTextOrHide(TextView view, int textRes) {
		if (textRes == -1) {
			view.setVisibility(View.GONE);
		} else {
			view.setText(textRes);
			view.setVisibility(View.VISIBLE);
		}
	}

	public void showLoading() {
		// The dialog is created on first use unless a subclass has already assigned loadingView.
		if (loadingView == null) {
			loadingView = CustomProgressDialog.newInstance(this);
		}
		// Nothing is shown while the activity is finishing. A dialog that is already showing is
		// not shown again, so repeated calls keep a single dialog.
		if (!isFinishing() && !loadingView.isShowing()) {
			loadingView.show();
		}
	}

	public void hideLoading() {
		// Does nothing if showLoading was never called.
		if (loadingView != null && loadingView.isShowing()) {
			loadingView.dismiss();
		}
	}

	/**
	 * Tells the user that the request failed, in place of the loading dialog.
	 */
	public void showRetry() {
		hideLoading();
		ToastUtil.show(this, R.string.error_network);
	}
}
