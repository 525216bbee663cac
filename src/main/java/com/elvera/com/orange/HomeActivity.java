/*
 * Main tabbed screen that shows one of three fragments (device, message, user) under a row of tab
 * views. Each tab click goes through onClick, which marks the tab selected, sets the title via
 * switchActionBar and puts the tab's fragment into contentContainer, tagged with the tab's id,
 * with the change pushed onto the back stack. onBackPressed first asks the current fragment, then
 * pops the stack and recovers tab, fragment and title from the tag of the fragment left in the
 * container. A boolean "notification" in the "config" preferences, and EventBus "uptView"
 * messages, switch the message tab to its hint icons until that tab is opened.
 */
package com.elvera.com.orange;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elvera.com.MyApp;
import com.elvera.com.R;
import com.elvera.com.orange.device.FragmentDevice;
import com.elvera.com.orange.message.FragmentMessage;
import com.elvera.com.orange.message.MessageReceiver;
import com.elvera.com.orange.model.EventMessage;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.orange.ui.common.BaseFragment;
import com.elvera.com.orange.user.FragmentUser;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity {
	public static final String KEY_TITLE = "title";
	public static final String MESSAGE_RECEIVED_ACTION = "cn.jpush.android.intent.MESSAGE_RECEIVED_ACTION";
	private BaseFragment mCurFragment;
	private View mCurrentTab;
	/**
	 * Keyed by tab view id; the same id, as a string, is the fragment's transaction tag, which
	 * onBackPressed parses back.
	 */
	private Map<Integer, Fragment> fragments;
	private SharedPreferences mSp;
	private MessageReceiver myBroadcastReceiver;
	// 广播接收
	private static final String BROADCAST_ACTION = "recieved_message";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		mSp = getSharedPreferences("config", Context.MODE_PRIVATE);
		// One fragment instance per tab, created once and reused on every switch.
		fragments = new HashMap<Integer, Fragment>();
		fragments.put(R.id.tab_device, new FragmentDevice());
		fragments.put(R.id.tab_message, new FragmentMessage());
		fragments.put(R.id.tab_user, new FragmentUser());
		// Registered here and unregistered in onDestroy, so receiverMessage runs only while the
		// activity exists.
		EventBus.getDefault().register(this);
		// 添加图标
		setTabIconSelector(R.id.tab_device, R.drawable.mydevice, R.drawable.mydevice_click);
		if (mSp.getBoolean("notification", false)) {
			setTabIconSelector(R.id.tab_message, R.drawable.notifi_hint2, R.drawable.notifi_hint);

		} else {
			setTabIconSelector(R.id.tab_message, R.drawable.info_notification, R.drawable.info_notification_click);

		}
		setTabIconSelector(R.id.tab_user, R.drawable.user_info, R.drawable.user_info_click);
		// 默认第一个选中
		onClick(findViewById(R.id.tab_device));
		MyApp.getInstance().initJPush();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void setTabIconSelector(int tabId, int defId, int selectedId) {
		// StateListDrawable picks the first listed state set the view matches, so the empty set,
		// which matches any state, must come last as the fallback to the normal icon.
		StateListDrawable bg = new StateListDrawable();
		Drawable normal = getResources().getDrawable(defId);
		Drawable selected = getResources().getDrawable(selectedId);
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, selected);
		bg.addState(new int[] { android.R.attr.state_selected }, selected);
		bg.addState(new int[] { android.R.attr.state_focused }, selected);
		bg.addState(new int[] {}, normal);
		TextView tab = (TextView) findViewById(tabId);
		tab.setCompoundDrawablePadding(getResources().getDimensionPixelOffset(
				R.dimen.margin_5));
		tab.setCompoundDrawablesWithIntrinsicBounds(null, bg, null, null);
	}

	@Override
	public void onBackPressed() {
		// A fragment returning true has consumed Back itself and nothing else happens.
		if (!mCurFragment.onBackPressed()) {
			super.onBackPressed();
			// 退回的 Fragment 的 tag 是其标签 id：标签和当前 Fragment 跟着退回
			Fragment shown = getFragmentManager().findFragmentById(R.id.contentContainer);
			mCurrentTab.setSelected(false);
			mCurrentTab = findViewById(Integer.parseInt(shown.getTag()));
			mCurrentTab.setSelected(true);
			mCurFragment = (BaseFragment) shown;
			setTitle(((TextView) mCurrentTab).getText());
		}
	}

	public void onClick(View v) {
		// Tapping the tab already shown does nothing, so no duplicate back-stack entry is added.
		if (v.isSelected())
			return;
		v.setSelected(true);
		if (mCurrentTab != null)
			mCurrentTab.setSelected(false);
		mCurrentTab = v;
		switchActionBar(v.getId());

		mCurFragment = (BaseFragment) fragments.get(v.getId());
		FragmentTransaction transaction = getFragmentManager()
				.beginTransaction();
		String tag = String.valueOf(v.getId());
		int stackCount = getFragmentManager().getBackStackEntryCount();
		// The first switch (empty back stack) adds into the empty container; later ones replace
		// what is there. Every switch goes on the back stack, so after device, message, user, Back
		// returns to message.
		if (stackCount > 0) {
			transaction.replace(R.id.contentContainer, mCurFragment, tag);
		} else {
			transaction.add(R.id.contentContainer, mCurFragment, tag);
		}
		transaction.addToBackStack(null);
		transaction.commit();
	}

	private void switchActionBar(int id) {
		switch (id) {

		case R.id.tab_device:

			setTitle(R.string.tab_device);

			break;

		case R.id.tab_message:

			// Opening the message tab clears the hint: the normal icons come back and the stored
			// flag is reset, so the next onCreate also shows normal icons.
			setTabIconSelector(R.id.tab_message,
					R.drawable.info_notification,
					R.drawable.info_notification_click);

			SharedPreferences.Editor edit = mSp.edit();
			edit.putBoolean("notification", false);
			edit.commit();

			setTitle(R.string.tab_discovery);

			break;

		case R.id.tab_user:
			setTitle(R.string.tab_user);

			break;

		}

		super.switchActionBar(null);

	}

	// 接收其它页面发来的消息 即使后台
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void receiverMessage(EventMessage msg) {
		// 消息红点更新
		if ("uptView".equals(msg.tag)) {
			// Only the icons change; the "notification" preference read in onCreate is not written
			// here.
			setTabIconSelector(R.id.tab_message, R.drawable.notifi_hint2,
					R.drawable.notifi_hint);
		}
		// 结束Actvity
		if ("finish".equals(msg.tag)) {
			finish();
		}
	}

}
