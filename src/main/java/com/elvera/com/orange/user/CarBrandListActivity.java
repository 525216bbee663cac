/*
 * Lists car brands fetched from the server and returns the chosen brand together with a model
 * picked on a second screen. onCreate reads the device type for the back icon and starts the
 * request. A successful response fills mCarModelInfos, and updateView feeds the names and image
 * urls to the inherited list. Tapping a brand opens CarModelListActivity with that brand. When it
 * returns OK, the brand and model ids and names are passed back to this activity's caller before
 * it finishes.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
import android.os.Bundle;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.activity.NameListActivityEx;
import com.elvera.com.orange.model.CarModelInfo;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.CarInfoListResponse;
import com.elvera.com.utils.UIUtils;

import java.util.List;

/**
 * 品牌
 */
public class CarBrandListActivity extends NameListActivityEx {

    private static final int RC_CAR_MODEL = 4001;
    private List<CarModelInfo> mCarModelInfos;
    /**
     * Index of the tapped brand in mCarModelInfos; -1 until a row is tapped.
     */
    private int mCurSel = -1;
    private int deviceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceType = getIntent().getIntExtra("deviceType", 0);
        setTitle(R.string.car_brand_title);
        setBackText(-1);
        setBackIcon(DeviceInfo.getBackIconRes(deviceType));
        request();
    }

    @Override
    protected void onItemClick(int position) {
        Bundle bundle = new Bundle();
        // Positions map straight onto mCarModelInfos because updateView builds the titles from
        // that same list after dropping its first entry.
        mCurSel = position;
        bundle.putSerializable("model", mCarModelInfos.get(mCurSel));
        UIUtils.startActivityForResult(RC_CAR_MODEL, this, CarModelListActivity.class, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RC_CAR_MODEL:
                    try {
                        // Any exception, such as one from a null data intent, is printed, and this
                        // screen stays open without a result.
                        Intent intent = new Intent(mCarModelInfos.get(mCurSel).carTypeName + "\n" + data.getAction());
                        intent.putExtra("brand_name", mCarModelInfos.get(mCurSel).carTypeName);
                        intent.putExtra("brand_id", mCarModelInfos.get(mCurSel).id);
                        intent.putExtra("model_name", data.getStringExtra("model_name"));
                        // -1 is passed on when the model screen sent no model_id.
                        intent.putExtra("model_id", data.getIntExtra("model_id", -1));
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    private void request() {
        showLoading();
        // The model screen calls the same endpoint with 2 and the chosen brand's id in place of 1
        // and 0.
        MncNetworkUtils.getCarInfoList(1,0, new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                hideLoading();
                try {
                    CarInfoListResponse res = (CarInfoListResponse) response;
                    if (res.isSuccess()) {
                        mCarModelInfos = res.data.dataList;
                        updateView();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors show the retry state; a non-success response leaves the screen with no
                // list and no retry.
                showRetry();
            }
        });
    }

    private void updateView() {
        String[] titles = null;
        String[] urls = null;
        // the first entry is not listed
        if (mCarModelInfos != null && mCarModelInfos.size() > 0) {
            mCarModelInfos.remove(0);
        }
        // Checked again because removing the only entry leaves an empty list, in which case
        // setValue gets null arrays; with 5 brands, 4 titles and urls are built.
        if (mCarModelInfos != null && mCarModelInfos.size() > 0) {
            titles = new String[mCarModelInfos.size()];
            urls = new String[mCarModelInfos.size()];
            for (int i = 0; i < titles.length; i++) {
                titles[i] = mCarModelInfos.get(i).carTypeName;
                urls[i] = mCarModelInfos.get(i).carUrl;
            }
        }
        setValue(titles, urls);
    }
}
