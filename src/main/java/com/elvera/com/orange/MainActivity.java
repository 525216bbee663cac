/*
 * Launch screen that either shows three swipeable guide pages or logs the user in from stored
 * credentials. An empty stored "isLogin" value selects the guide: a ViewFlipper holds the pages,
 * and touches go through a GestureDetector to onFling, which moves one page per long horizontal
 * swipe and updates the three indicator dots and the skip and enter buttons. Skip or enter stores
 * a value so later launches take the other path. There, a logged-in account is re-authenticated
 * with the saved mobile and password and sent to HomeActivity, while any other outcome ends at
 * WelcomeActivity; this activity finishes in every case where it navigates away.
 */
package com.elvera.com.orange;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.LoginResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.orange.user.AccountUtils;
import com.elvera.com.utils.StorageCustomerInfoUtil;
import com.elvera.com.utils.UIUtils;
import com.umeng.analytics.MobclickAgent;

public class MainActivity extends BaseActivity implements
		GestureDetector.OnGestureListener, View.OnClickListener {

	private ViewFlipper viewFlipper;

	private View btnEnter;
	private View btnSkip;
	private ImageView pointOne;
	private ImageView pointTwo;
	private ImageView pointThree;

	private GestureDetector gestureDetector;

	private static int ONEINDEX = 0;
	private static int TWOINDEX = 1;
	private static int THREEINDEX = 2;
	/**
	 * Page shown, 0 to 2; re-read from the flipper at the start of each fling so it cannot drift.
	 */
	private int displayedChildIndex = 0;

	/**
	 * Minimum horizontal travel, in pixels, for a fling to turn a page.
	 */
	private static final int FLING_MIN_DISTANCE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String guideSeen = StorageCustomerInfoUtil.getInfo("isLogin", this);
		if("".equals(guideSeen)){
			//引导页界面
			setContentView(R.layout.activity_guidepage);

			// 友盟SDK调试
			MobclickAgent.setDebugMode(true);
			MobclickAgent.openActivityDurationTrack(false);
			MobclickAgent.setScenarioType(this,
					MobclickAgent.EScenarioType.E_UM_NORMAL);
			viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
			View view_one = LayoutInflater.from(this).inflate(R.layout.page_one,
					null);
			View view_two = LayoutInflater.from(this).inflate(R.layout.page_two,
					null);
			View view_three = LayoutInflater.from(this).inflate(
					R.layout.page_three, null);

			// Indexes 0, 1 and 2 fix the page order that onFling relies on when it compares
			// displayedChildIndex with 0 and 2.
			viewFlipper.addView(view_one, ONEINDEX);
			viewFlipper.addView(view_two, TWOINDEX);
			viewFlipper.addView(view_three, THREEINDEX);

			gestureDetector = new GestureDetector(this);

			btnEnter = findViewById(R.id.btn_enter);
			btnSkip = findViewById(R.id.btn_skip);
			pointOne = (ImageView) findViewById(R.id.point_one);
			pointTwo = (ImageView) findViewById(R.id.point_two);
			pointThree = (ImageView) findViewById(R.id.point_three);
			// Enter appears only on the last page; onFling swaps it with skip.
			btnEnter.setVisibility(View.GONE);
			btnEnter.setOnClickListener(this);
			btnSkip.setOnClickListener(this);
		}else{
			if(AccountUtils.isLogin()){
				//自动登陆
				login(StorageCustomerInfoUtil.getInfo("mobile",this),StorageCustomerInfoUtil.getInfo("pwd",this));
				
			}else{
				//跳转到登陆界面
				gotoLogin();
			}
		}
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the guide pages have a gesture detector; on the auto-login path touches go on as usual.
		return gestureDetector != null ? gestureDetector.onTouchEvent(event) : super.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		boolean moved = true;
		displayedChildIndex = viewFlipper.getDisplayedChild();
		// Finger moved left: for example, start x 500 and end x 350 give 150 > 100, so the next
		// page slides in from the right. On the last page nothing moves, but the fling still
		// counts as handled.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {

			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_right_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_left_out));

			if (displayedChildIndex < 2) {
				viewFlipper.showNext();
				displayedChildIndex++;
				if (displayedChildIndex == 2) {
					btnSkip.setVisibility(View.GONE);
					btnEnter.setVisibility(View.VISIBLE);
				}
				if (displayedChildIndex == 1) {
					pointOne.setImageResource(R.drawable.point);
					pointTwo.setImageResource(R.drawable.point_select);
					pointThree.setImageResource(R.drawable.point);
				} else if (displayedChildIndex == 2) {
					pointOne.setImageResource(R.drawable.point);
					pointTwo.setImageResource(R.drawable.point);
					pointThree.setImageResource(R.drawable.point_select);
				}
			}

		} else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {

			// Finger moved right by more than 100 pixels: step back one page; any step back hides
			// enter and shows skip again.
			viewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_left_in));
			viewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.slide_right_out));

			if (displayedChildIndex > 0) {
				btnSkip.setVisibility(View.VISIBLE);
				btnEnter.setVisibility(View.GONE);
				viewFlipper.showPrevious();
				displayedChildIndex--;
				if (displayedChildIndex == 0) {
					pointOne.setImageResource(R.drawable.point_select);
					pointTwo.setImageResource(R.drawable.point);
					pointThree.setImageResource(R.drawable.point);
				} else if (displayedChildIndex == 1) {
					pointOne.setImageResource(R.drawable.point);
					pointTwo.setImageResource(R.drawable.point_select);
					pointThree.setImageResource(R.drawable.point);
				}
			}

		} else {
			// Swipes of 100 pixels or less either way are not consumed.
			moved = false;
		}

		return moved;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_skip:
		case R.id.btn_enter:
			UIUtils.startActivity(this, WelcomeActivity.class);
			// Any non-empty value here makes onCreate skip the guide on later launches.
			StorageCustomerInfoUtil.putInfo(this,"isLogin","1");
			finish();
			break;
		}
	}
	/**
	 * 跳转到登陆界面
	 */
	private void gotoLogin(){
		// Finishing keeps Back from returning to this launch screen.
		UIUtils.startActivity(this, WelcomeActivity.class);
		finish();
	}
	
	//登陆
	private void login(final String phone,final String pwd) {
		showLoading();
		MncNetworkUtils.login(phone,pwd,new MncNetworkUtils.ResponseListener() {
			@Override
			public <T> void onResponse(T response) {
				
				hideLoading();
				
				try {
					// A response of another type throws ClassCastException here and falls to the
					// catch, which also goes to WelcomeActivity.
					LoginResponse lResponse = (LoginResponse) response;
					if (lResponse.isSuccess()) {

						// Phone and password are copied into the response data before it is passed
						// to AccountUtils.login.
						lResponse.data.phone = phone;
						lResponse.data.pwd = pwd;

						// 存登录数据
						AccountUtils.login(lResponse.data);

						// 登录成功
						UIUtils.startActivity(MainActivity.this,
								HomeActivity.class);
						finish();

					} else {
						gotoLogin();
					}

				} catch (Exception e) {
					e.printStackTrace();
					gotoLogin();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network or server error also falls back to WelcomeActivity.
				gotoLogin();
			}
		});
	}
}
