/*
 * Helpers for activity navigation and for building settings-style rows. Every start method goes
 * through newIntent, which builds an explicit Intent to the given class and copies extras only
 * when a bundle is given. The login and register shortcuts use the plain start path with no
 * extras. The row helpers create views with the group's context and add them to the group at once,
 * so the order of calls decides the order on screen.
 */
package com.elvera.com.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elvera.com.orange.ui.widget.ItemView;
import com.elvera.com.orange.user.LoginActivity;
import com.elvera.com.orange.user.RegisterActivity;

public class UIUtils {

	public static void startActivity(Activity activity, Class<?> cls) {
		startActivity(activity, cls, null);
	}

	public static void startActivity(Activity activity, Class<?> cls, Bundle bundle) {
		activity.startActivity(newIntent(activity, cls, bundle));
	}

	public static void startActivityForResult(int requestCode, Activity activity, Class<?> cls) {
		startActivityForResult(requestCode, activity, cls, null);
	}

	public static void startActivityForResult(int requestCode, Activity activity, Class<?> cls,
			Bundle bundle) {
		activity.startActivityForResult(newIntent(activity, cls, bundle), requestCode);
	}

	private static Intent newIntent(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		return intent;
	}

	public static void startLoginActivity(Activity activity) {
		startActivity(activity, LoginActivity.class);
	}

	public static void startRegisterActivity(Activity activity) {
		startActivity(activity, RegisterActivity.class);
	}

	public static ItemView newItemView(ViewGroup group, View.OnClickListener listener,
			int titleId, String value) {
		// Resolves the title resource through the group's context, then delegates to the String
		// overload.
		return newItemView(group, listener, group.getContext().getString(titleId), value);
	}

	/**
	 * Adds a row with the title and value to the group; a click on it goes to the listener.
	 */
	public static ItemView newItemView(ViewGroup group, View.OnClickListener listener,
			String title, String value) {
		ItemView itemView = new ItemView(group.getContext());
		itemView.setTitle(title);
		itemView.setValue(value);
		itemView.setOnClickListener(listener);
		group.addView(itemView);
		return itemView;
	}

	/**
	 * Adds a one-pixel divider, indented on the left by the margin (pixels).
	 */
	public static void addLine(ViewGroup group, int margin) {
		View line = new View(group.getContext());
		line.setBackgroundColor(0xFFDDDDDD);
		// Height 1 is a raw pixel count, so the divider is one physical pixel thick on every
		// screen density; MATCH_PARENT spans the group's width minus the left margin.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 1);
		params.leftMargin = margin;
		group.addView(line, params);
	}
}
