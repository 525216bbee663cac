/*
 * Shows the user's settings screen: a custom action bar with a menu button, rows that open the
 * nickname, password, car, feedback and about screens, and two switch rows for message sound and
 * shake. Each time the fragment resumes it fetches the user's info from the server, copies the
 * nickname and both switches into the object held by AccountUtils, and redraws from it. Tapping a
 * switch row flips the value in that same object, redraws, then sends the settings, and a refused
 * or unreadable reply refetches. The menu button opens a bottom popup whose exit row leads to a
 * confirm dialog, and confirming logs out, starts login and finishes the activity.
 */
package com.elvera.com.orange.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.UserInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.MncNetworkUtils.ResponseListener;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.network.model.LoginResponse;
import com.elvera.com.orange.ui.common.BaseFragment;
import com.elvera.com.utils.UIUtils;

/**
 * This fragment is the one click handler for the layout rows and also for the views of the popup
 * and the exit dialog, and onClick tells them apart by view id.
 */
@SuppressLint("InflateParams")
public class FragmentUser extends BaseFragment implements OnClickListener {
    private ImageView next_nickname;
    private ImageView next_modify_password;
    private ImageView next_feedback;
    private ImageView next_about_mnc;
    private ImageView next_sound;
    private ImageView shake_icon;
    private RelativeLayout nick_layout;
    private RelativeLayout modify_pwd_layout;
    private RelativeLayout audio_layout;
    private RelativeLayout shake_layout;
    private RelativeLayout feedback_layout;
    private RelativeLayout about_mnc_layout;
    private RelativeLayout my_car_layout;
    private TextView nickName;
    private View mActionBarView;
    int msgAudio_ = 0;
    int msgShake_ = 0;
    
    /**
     * Set each time dialog() runs; the cancel and confirm cases of onClick dismiss the latest
     * dialog, so those cases rely on dialog() having run first.
     */
    AlertDialog.Builder builder = null;
    AlertDialog alertDialog = null;
    /**
     * Created anew by showDeletePopWindow on each menu tap; the confirm and cancel_layout cases of
     * onClick dismiss it.
     */
    private PopupWindow menuPopup = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar view is inflated once per fragment instance and handed to the action bar
        // again by each onCreateView.
        mActionBarView = View.inflate(getActivity(), R.layout.action_bar_user, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Wrapping this step means a host activity whose getActionBar returns null only logs the
        // exception, and the content view below is still built.
        try {
            getActivity().getActionBar().setCustomView(mActionBarView);
            mActionBarView.findViewById(R.id.btn_menu).setOnClickListener(new OnClickListener() {
	            public void onClick(final View v) {
	            	showDeletePopWindow();
	            }
            });
            
        }catch(Exception e) {
        	e.printStackTrace();
        }
        // Inflated without a parent, so the inflater does not apply the root's layout params from
        // the XML.
        View root = inflater.inflate(R.layout.fragment_user, null);
        next_nickname = (ImageView)root.findViewById(R.id.next_nickname);
        nickName = (TextView)root.findViewById(R.id.nicknamevalue);
        next_nickname.setOnClickListener(this);
        next_modify_password = (ImageView)root.findViewById(R.id.next_modify_password);
        next_modify_password.setOnClickListener(this);
        next_feedback = (ImageView)root.findViewById(R.id.next_feedback);
        next_feedback.setOnClickListener(this);
        next_about_mnc = (ImageView)root.findViewById(R.id.next_about_mnc);
        // The about icon and the two switch icons get no listener of their own, so taps reach
        // onClick through their parent row layouts.
        next_sound = (ImageView)root.findViewById(R.id.next_sound);
        shake_icon = (ImageView)root.findViewById(R.id.shake_icon);
        nick_layout = (RelativeLayout)root.findViewById(R.id.nick_layout);
        modify_pwd_layout = (RelativeLayout)root.findViewById(R.id.modify_pwd_layout);
        audio_layout = (RelativeLayout)root.findViewById(R.id.audio_layout);
        shake_layout = (RelativeLayout)root.findViewById(R.id.shake_layout);
        feedback_layout = (RelativeLayout)root.findViewById(R.id.feedback_layout);
        about_mnc_layout = (RelativeLayout)root.findViewById(R.id.about_mnc_layout);
        my_car_layout = (RelativeLayout)root.findViewById(R.id.my_car_layout);
        nick_layout.setOnClickListener(this);
        modify_pwd_layout.setOnClickListener(this);
        audio_layout.setOnClickListener(this);
        shake_layout.setOnClickListener(this);
        feedback_layout.setOnClickListener(this);
        about_mnc_layout.setOnClickListener(this);
        my_car_layout.setOnClickListener(this);

        return root;
    }

    @Override
    public void onResume() {  
        super.onResume();  
        // Refetching on every resume means the nickname and switches are reloaded from the server
        // whenever the user comes back from one of the screens opened here.
        getUserInfo();
    } 

    @Override
    public boolean onBackPressed() {
        // Back finishes the hosting activity outright and returns true.
        getActivity().finish();
        return true;
    }
    

    @Override
    public void onClick(View v) {
    	switch (v.getId()) {
		// The cancel and confirm ids belong to the views of the exit dialog built in dialog(), so
		// alertDialog is already set when they fire.
		case R.id.cancel:
			alertDialog.dismiss();
			break;
		case R.id.confirm:
			// The dialog and the menu popup behind it are both closed before logging out, and then
			// the login screen is started and this activity finished.
			alertDialog.dismiss();
			menuPopup.dismiss();
			AccountUtils.logout();
			UIUtils.startLoginActivity(getActivity());
			getActivity().finish();
			break;
    	case R.id.nick_layout:
    		// The nickname is passed as it is currently displayed, trimmed, under the key
    		// "nickname".
    		String shownNickName = nickName.getText().toString().trim();
    		Bundle bundle = new Bundle();
    		bundle.putString("nickname", shownNickName);
    		UIUtils.startActivity(getActivity(), EditNickNameActivity.class, bundle);
    		break;
    	case R.id.modify_pwd_layout:
    		UIUtils.startActivity(getActivity(), ModifyPasswordActivity.class);
    		break;
    	case R.id.my_car_layout:
    		UIUtils.startActivity(getActivity(), MyCarActivity.class);
    		break;
    	case R.id.audio_layout:
    		//audio setting
    		if(AccountUtils.getUserInfo().msgAudio == 1){
    			AccountUtils.getUserInfo().msgAudio = 0;
    		}else{
    			AccountUtils.getUserInfo().msgAudio = 1;
    		}
    		// The view is redrawn from the flipped value before the request goes out, so the
    		// switch changes at once; saveSettings refetches the server's values if the reply is
    		// refused.
    		updateView();
    		saveSettings();
    		break;
    	case R.id.shake_layout:
    		//shake setting
    		if(AccountUtils.getUserInfo().msgShake == 1){
    			AccountUtils.getUserInfo().msgShake = 0;
    		}else{
    			AccountUtils.getUserInfo().msgShake = 1;
    		}
    		updateView();
    		saveSettings();
    		break;
    	case R.id.feedback_layout:
    		UIUtils.startActivity(getActivity(), FeedbackActivity.class);
    		break;
    	case R.id.about_mnc_layout:
    		UIUtils.startActivity(getActivity(), AboutMncActivity.class);
    		break;
    	// These last two ids are rows of the popup built in showDeletePopWindow.
    	case R.id.cancel_layout:
    		menuPopup.dismiss();
    		break;
    	case R.id.login_exit_layout:
    		dialog();
    		break;
	    default:
	        break;
		}
    }
    
    /**
     * Sends the current settings; a success response changes nothing further, while a refusal is
     * shown and, like an answer of another type, brings the server's switches back.
     */
    private void saveSettings(){
    	// showLoading is undone by hideLoading on any reply, while a network error calls showRetry
    	// instead.
    	showLoading();
    	MncNetworkUtils.saveSettings(new ResponseListener() {
			
			@Override
			public <T> void onResponse(T response){
				hideLoading();
				try {
		            BaseResponse res = (BaseResponse)response;
		            // On success the switch keeps the state already drawn by the click.
		            if(res.isSuccess()) {
		            	
		            } else {
		            	Toast.makeText(getActivity(), res.message, Toast.LENGTH_SHORT).show();
		            	getUserInfo();
		            }
		        } catch (Exception e) {
		        	// A response that is not a BaseResponse fails the cast and lands here, which
		        	// also refetches.
		        	getUserInfo();
		        }
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				showRetry();
			}
			
		});
    }
    
    /**
     * Builds a fresh dialog on each call from the exit_dialog layout, wires its cancel and confirm
     * views to this fragment's onClick, and stores it in alertDialog for those cases to dismiss.
     */
    protected void dialog() {
    	builder = new AlertDialog.Builder(getActivity());
    	View view = View.inflate(getActivity(), R.layout.exit_dialog, null);
    	builder.setView(view);
    	TextView cancel = (TextView) view.findViewById(R.id.cancel);
    	TextView confirm = (TextView) view.findViewById(R.id.confirm);
		cancel.setOnClickListener(this);
		confirm.setOnClickListener(this);
    	alertDialog = builder.create();
    	alertDialog.show();
	}
    
    /**
     * Reads only from AccountUtils, so it shows whatever the shared user info holds: a switch
     * value of exactly 1 draws the on image, and any other value draws the closed image.
     */
    private void updateView() {
    	nickName.setText(AccountUtils.getUserName());
		if(AccountUtils.getUserInfo().msgAudio == 1){
			next_sound.setImageResource(R.drawable.switch_on_yellow); 
		}else{
			next_sound.setImageResource(R.drawable.switch_close); 
		}
		
		if(AccountUtils.getUserInfo().msgShake == 1){
			shake_icon.setImageResource(R.drawable.switch_on_yellow);
		}else{
			shake_icon.setImageResource(R.drawable.switch_close);
		}
    }
    
    private void getUserInfo() {
	    MncNetworkUtils.getUserInfo(new ResponseListener() {
			
			@Override
			public <T> void onResponse(T response){
				try {
		            LoginResponse res = (LoginResponse)response;
		            // On success only nickName, msgAudio and msgShake are copied into the existing
		            // user info object, which keeps its other fields, before it is passed back to
		            // AccountUtils.login and the view is redrawn.
		            if(res.isSuccess()) {
		            	UserInfo userInfo = AccountUtils.getUserInfo();
        				userInfo.nickName = res.data.nickName;
        				userInfo.msgAudio = res.data.msgAudio;
        				userInfo.msgShake = res.data.msgShake;
        				AccountUtils.login(userInfo);
        				updateView();
			    	}
		        } catch (Exception e) {
		        	e.printStackTrace();
		        }
			}
			
			// Network errors are ignored, so the last drawn values stay.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
			
		});
	}
    
    /**
     * Each call inflates a new popup, and its two rows route to onClick by id.
     */
    private void showDeletePopWindow() {
        View contentView = View.inflate(getActivity(), R.layout.popwindow_userinfo_exit, null);
        LinearLayout loginExit = (LinearLayout) contentView.findViewById(R.id.login_exit_layout);
        LinearLayout cancelLayout = (LinearLayout) contentView.findViewById(R.id.cancel_layout);
        loginExit.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        // Full width, content height.
        menuPopup = new PopupWindow(contentView, RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        menuPopup.setFocusable(true);
        menuPopup.setFocusable(true);
        // A background drawable is set together with outside touch so that a tap outside the popup
        // dismisses it.
        menuPopup.setBackgroundDrawable(new BitmapDrawable());
        menuPopup.setOutsideTouchable(true);
        menuPopup.update();
        // popupWindow 背景
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        // The activity window is dimmed to 0.7 alpha while the popup shows, and the dismiss
        // listener restores 1.0 however the popup closes.
        lp.alpha = 0.7f;
        getActivity().getWindow().setAttributes(lp);
        
        menuPopup.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
				lp.alpha = 1.0f;
				getActivity().getWindow().setAttributes(lp);
			}
        });
        
        // Anchored to the bottom of the window with no offset.
        menuPopup.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }
}
