/*
 * Lists the user's cars: on creation it registers with EventBus, requests the car list and builds
 * the views, and the reply either fills the RecyclerView through MyCarAdapter or shows the empty
 * layout. Both the title-bar add icon and the underlined add link open AddCarActivity. An
 * EventMessage tagged "updateList", delivered on the main thread, repeats the request, and
 * onDestroy unregisters from EventBus.
 */
package com.elvera.com.orange.user;

import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.EventMessage;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.MncNetworkUtils.ResponseListener;
import com.elvera.com.orange.network.model.CarInfoListResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.UIUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyCarActivity extends BaseActivity implements OnClickListener {
    
	private RecyclerView mCarList;
	private TextView mAddCar;
	private LinearLayout mListLayout, mNoDataLayout;
	private MyCarAdapter myCarAdapter;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here so that a later "updateList" event can refresh the list; the matching
		// unregister is in onDestroy.
		EventBus.getDefault().register(this);
		setContentView(R.layout.activity_mycar);
		getCarList();
		initView();
	}
    
    private void initView() {
    	setContentView(R.layout.activity_mycar);
        setTitle(R.string.my_car);
        setBackIcon(R.drawable.back_yellow);
        setAction(-1, R.drawable.home_add, new OnClickListener() {

            @Override
            public void onClick(View v) {
            	UIUtils.startActivity(MyCarActivity.this, AddCarActivity.class);
            }
        });
        
        mCarList = (RecyclerView)findViewById(R.id.mycar_list);
        mListLayout = (LinearLayout)findViewById(R.id.list_layout);
        mNoDataLayout = (LinearLayout)findViewById(R.id.no_data_layout);
        mAddCar = (TextView)findViewById(R.id.add_car);
        // setFlags replaces all of the paint's flags with the underline flag, so anti-aliasing is
        // switched back on in the next line.
        mAddCar.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mAddCar.getPaint().setAntiAlias(true);
        // 设置LayoutManager
        mCarList.setLayoutManager(new LinearLayoutManager(this));
        
        mAddCar.setOnClickListener(this);
    }
    
    private void getCarList(){
    	showLoading();
    	MncNetworkUtils.getCarrierList(100, 0, new ResponseListener() {
			
            @Override
            public <T> void onResponse(T response) {
            	hideLoading();
                try {
		            CarInfoListResponse res = (CarInfoListResponse)response;
		            if(res.isSuccess()) {
		            	
		            	// A null or empty list shows the no-data layout, while a non-empty one
		            	// builds a new adapter on each reply, replacing the previous one.
		            	if(res.data.dataList != null && res.data.dataList.size() >0){
		            		mListLayout.setVisibility(View.VISIBLE);
		            		mNoDataLayout.setVisibility(View.GONE);
		            		myCarAdapter = new MyCarAdapter(res.data.dataList, MyCarActivity.this);
		            		mCarList.setAdapter(myCarAdapter);
		            	}else{
		            		mListLayout.setVisibility(View.GONE);
		            		mNoDataLayout.setVisibility(View.VISIBLE);
		            	}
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
    
    /**
     * Only the "updateList" tag triggers a reload, and other EventMessage tags are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(EventMessage eventMessage) {
			if ("updateList".equals(eventMessage.tag)) {
				getCarList();
			}
	}
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Same target as the title-bar add icon.
        case R.id.add_car:
            UIUtils.startActivity(this, AddCarActivity.class);
            break;

        default:
            break;
        }

    }
}
