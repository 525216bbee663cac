/*
 * Shows the models of the brand passed in as "model" and returns the tapped one to the caller.
 * onCreate reads the brand, sets up the page and requests the models for that brand's id. On
 * success, updateView adds one ItemView per model, each followed by a divider line and tagged with
 * its list index. onClick turns that tag back into an index and sends the model's name and id back
 * with RESULT_OK.
 */
package com.elvera.com.orange.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.CarModelInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.CarInfoListResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.orange.ui.widget.ItemView;
import com.elvera.com.utils.UIUtils;

import java.util.List;

/**
 * 车系
 */
public class CarModelListActivity extends BaseActivity implements View.OnClickListener {

    private static final int RC_CAR_MODEL = 4001;
    private List<CarModelInfo> mCarModelInfos;
    private ViewGroup mContainer;
    /**
     * Item views keyed by their index in mCarModelInfos.
     */
    private SparseArray<ItemView> items;
    private CarModelInfo mModelInfo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // The brand chosen on the previous screen; request reads its id.
            mModelInfo = (CarModelInfo) getIntent().getSerializableExtra("model");
        } catch (Exception e) {
            e.printStackTrace();
        }
        setTitle(R.string.car_model);
        setBackText(-1);
        setBackIcon(R.drawable.back_green);
        setContentView(R.layout.activity_car_model);
        mContainer = (ViewGroup) findViewById(R.id.content_group);
        request();
    }

    private void request() {
        showLoading();

        MncNetworkUtils.getCarInfoList(2,mModelInfo.id, new MncNetworkUtils.ResponseListener() {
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
                showRetry();
            }
        });
    }

    private void updateView() {
        // A null list adds no rows, so the page keeps only its static layout.
        if (mCarModelInfos != null) {
            items = new SparseArray<ItemView>(mCarModelInfos.size());
            int lineMargin = getResources().getDimensionPixelSize(R.dimen.option_item_margin);
            for (int i = 0; i < mCarModelInfos.size(); i++) {
                newItemView(mCarModelInfos.get(i).carTypeName, i, lineMargin);
            }
        }
    }

    /**
     * The tag set here is the index onClick reads back; for example, the third model gets tag 2
     * and returns mCarModelInfos.get(2).
     */
    private ItemView newItemView(String title, int tag, int lineMargin) {
        ItemView itemView = UIUtils.newItemView(mContainer, this, title, "");
        UIUtils.addLine(mContainer, lineMargin);
        itemView.setTag(tag);
        items.put(tag, itemView);
        return itemView;
    }

    @Override
    public void onClick(View v) {
        try {
            // Views without an Integer tag throw here; the exception is printed and nothing is
            // returned.
            int tag = (Integer) v.getTag();
            //回传页面数据
            Intent intent = new Intent();
            // The brand screen reads these same extra names when this activity returns OK.
            intent.putExtra("model_name", mCarModelInfos.get(tag).carTypeName);
            intent.putExtra("model_id", mCarModelInfos.get(tag).id);
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
