/*
 * Application object that keeps a static handle to itself, sets up the request queue and account
 * store only in the app's main process, and manages the push service lifecycle. initJPush starts
 * push, binds the alias and registers one runtime receiver for MESSAGE_RECEIVED_ACTION, replacing
 * any earlier one. release undoes this by tearing down the location manager, stopping push and
 * unregistering that receiver. The mMessageReceiver field is the state the two share, so release
 * followed by initJPush leaves one registration.
 */
package com.elvera.com;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elvera.com.orange.message.JPushReceiver;
import com.elvera.com.orange.user.AccountUtils;
import com.elvera.com.utils.LBSInfoManager;
import com.elvera.com.utils.volley.VolleyHelper;

import java.util.List;
import java.util.Set;

public class MyApp extends Application {
	private static final boolean DEVELOPER_MODE = false;
	public static final String TAG = MyApp.class.getSimpleName();

	private JPushReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.elvera.com.MESSAGE_RECEIVED_ACTION";

	/**
	 * Set in onCreate of every process, before the main-process check, so getInstance is non-null
	 * wherever the app runs.
	 */
	private static MyApp sInstance;

	public static MyApp getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		if (isMainProcess(this)) {
			VolleyHelper.initRequestQueue(this);
			AccountUtils.init(getApplicationContext());
		}
	}

	public void release() {
		LBSInfoManager.getInstance().destroy();
		JPushInterface.stopPush(getApplicationContext());
		// unregisterReceiver throws if the receiver was never registered, for example when release
		// runs before initJPush; the exception is only logged.
		try {
			unregisterReceiver(mMessageReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Cleared so a later initJPush does not try to unregister it again.
		mMessageReceiver = null;
	}

	/**
	 * 判断当前进程是否为主进程
	 */
	private boolean isMainProcess(Context context) {
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));
		List<RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		// A process counts as main only when its pid is this one and its name equals the package
		// name, so the app's other processes get false.
		for (RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Called from HomeActivity.onCreate; the receiver an earlier HomeActivity registered is
	 * unregistered first, so one receiver at a time takes the messages.
	 */
	public void initJPush() {
		JPushInterface.init(getApplicationContext());
		// The alias is the stored phone number; the callback only logs, with code 0 meaning
		// success.
		JPushInterface.setAlias(getApplicationContext(),
				AccountUtils.getPhone(), new TagAliasCallback() {

					@Override
					public void gotResult(int code, String name, Set<String> tags) {
						Log.i(TAG, "code---" + code + "---name---" + name
								+ "----" + tags);
						if (code == 0) {
							Log.i(TAG, "注册成功极光--别名" + name);

						}

					}
				});

		JPushInterface.resumePush(getApplicationContext());
		if (mMessageReceiver != null) {
			unregisterReceiver(mMessageReceiver);
		}
		mMessageReceiver = new JPushReceiver();
		IntentFilter filter = new IntentFilter();
		//注册广播的优先级 
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		//注册广播 
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// Only senders holding the signature permission (MessageReceiver, this app) reach it.
		registerReceiver(mMessageReceiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
	}
}
