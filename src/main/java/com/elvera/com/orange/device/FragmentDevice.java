/*
 * Shows the account's bound devices in a vertical RecyclerView. onCreate inflates a custom
 * action-bar layout whose add button opens DeviceTypeListActivity, and onCreateView installs that
 * bar and builds the list with a MyDeviceAdapter. Each onResume fetches the device list again,
 * stores it in the shared DeviceModelManager singleton and then calls the adapter's no-argument
 * updateData.
 */
package com.elvera.com.orange.device;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.device.adapter.MyDeviceAdapter;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BindDeviceListResponse;
import com.elvera.com.orange.ui.common.BaseFragment;
import com.elvera.com.utils.UIUtils;

@SuppressLint("InflateParams") 
public class FragmentDevice extends BaseFragment {

	private static final String TAG = "FragmentDevice";

	private RecyclerView mRecyclerView;

	private MyDeviceAdapter mMainAdapter;

	private View mActionBarView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The bar is inflated once per fragment instance and reused by every onCreateView, so
        // recreating the view does not inflate it again.
        mActionBarView = View.inflate(getActivity(), R.layout.action_bar_device, null);
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
            // The try only guards the custom bar and add button; if getting the action bar throws,
            // the list below is still built.
            getActivity().getActionBar().setCustomView(mActionBarView);
			mActionBarView.findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {

	            @Override
	            public void onClick(View v) {
	                UIUtils.startActivity(getActivity(), DeviceTypeListActivity.class);
	            }
	        });
		} catch (Exception e) {
			e.printStackTrace();
		}
		View root = inflater.inflate(R.layout.fragment_device, null);		
		
		mRecyclerView = (RecyclerView) root.findViewById(R.id.main_list);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		
		mMainAdapter = new MyDeviceAdapter(getActivity());
		mRecyclerView.setAdapter(mMainAdapter);

		return root;
	}

	

	@Override
	public void onResume() {
		super.onResume();
		// The list is fetched on every resume, so devices added in another screen are loaded when
		// this fragment returns to the foreground.
		getDevices();
	}
	
	private void getDevices() {
		showLoading();
		MncNetworkUtils.getBindDevices(new MncNetworkUtils.ResponseListener() {
			
			@Override
			public <T> void onResponse(T response) {
				// The loading state is hidden before parsing, so it clears even if the cast below
				// throws.
				hideLoading();
				try {
					BindDeviceListResponse res = (BindDeviceListResponse) response;

					// The models have to be stored before updateData, which takes no arguments and
					// is called only after the singleton is filled.
					DeviceModelManager.getInstance().setDeviceModels(res.data);
					mMainAdapter.updateData();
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

	@Override
	public boolean onBackPressed() {
		// Back closes the hosting activity and returns true to mark the press as handled.
		getActivity().finish();
		return true;
	}
}
