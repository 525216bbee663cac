/*
 * Shows the about screen, with the app's version name filled into the version_frame string.
 */
package com.elvera.com.orange.user;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.elvera.com.R;
import com.elvera.com.orange.ui.common.BaseActivity;

/**
 * 关于：应用名称和版本
 */
public class AboutMncActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setTitle(R.string.about);
        setBackText(-1);
        String version = "";
        try {
            // If the package lookup fails, version stays empty and the string is still formatted,
            // with an empty value in place of the version.
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.version)).setText(getString(R.string.version_frame, version));
    }
}
