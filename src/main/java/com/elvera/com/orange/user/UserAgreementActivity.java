/*
 * Shows the user agreement page in a WebView under a tinted status bar. onCreate enables a
 * translucent, tinted status bar on KitKat and later, shows a loading dialog and loads a fixed
 * page. The WebViewClient hides the view while a page loads, then reveals it and dismisses the
 * dialog when loading finishes. The back layout and the hardware back key both finish the
 * activity, and onDestroy detaches and destroys the WebView.
 */
package com.elvera.com.orange.user;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elvera.com.R;
import com.elvera.com.orange.ui.CustomProgressDialog;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class UserAgreementActivity extends BaseActivity {
    private WebView mWb;
    private static final String AGREEMENT_URL = "http://file.vendor.example/agreement.html";
    private LinearLayout mBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_useragreement);
        // Translucent status and tinting need API 19 or later; older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.black_deep);
        }
        // loadingView is assigned before showLoading, so the dialog shown is a
        // CustomProgressDialog.
        loadingView = CustomProgressDialog.newInstance(this);
        showLoading();
        mBackLayout = (LinearLayout) findViewById(R.id.back_layout_wb);
        mBackLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mWb = (WebView) findViewById(R.id.wb);
        mWb.getSettings().setJavaScriptEnabled(true);
        mWb.getSettings().setSupportZoom(true);
        mWb.setScrollContainer(false);
        mWb.setScrollbarFadingEnabled(false);
        mWb.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWb.setHorizontalScrollBarEnabled(false);
        mWb.setVerticalScrollBarEnabled(false);
        // Returning true consumes every long press, so the page offers no selection or context
        // menu.
        mWb.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        mWb.loadUrl(AGREEMENT_URL);
        mWb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links load inside this WebView instead of being handed to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The view is hidden at each page start so partly rendered content is not shown;
                // onPageFinished makes it visible again.
                mWb.setVisibility(View.INVISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                hideLoading();
                mWb.setVisibility(View.VISIBLE);
                super.onPageFinished(view, url);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // With on=true the translucent-status bit is OR'd into the window flags; with false it is
        // masked out. Other flags are kept either way.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    protected void onDestroy() {
        mWb.clearCache(true);
        mWb.clearHistory();
        ((ViewGroup) mWb.getParent()).removeView(mWb);
        mWb.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the screen directly, so it never steps back through pages viewed
        // inside the WebView.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
