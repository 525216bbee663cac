/*
 * Shows the detail of one recorded trip on a map with a pull-up panel. The TraceModel and
 * DeviceInfo come from the traceModel and deviceInfo extras and are handed to
 * TripDetailPullLayout, which holds the MapView. The activity forwards each lifecycle call to that
 * MapView and writes the trip's date, start time and end time into the header.
 */
package com.elvera.com.orange.device.obd;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.TraceModel;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.DateTimeUtil;

public class TripDetailActivityV2 extends BaseActivity {
	private TripDetailPullLayout mDetailPullLayout;

	private TraceModel mTraceModel;
	private DeviceInfo mDeviceInfo;
	private MapView mMapView;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_detail_v2);
		setTitle(R.string.trip_detail);
		setActionBarColor(R.color.white_100_percent);
		setBackIcon(R.drawable.back_green);
		setBackText(-1);

		// A missing or wrongly typed extra is only logged, and both fields are still passed to the
		// pull layout as they are.
		try {
			//trip traceModel
			mTraceModel = (TraceModel) getIntent().getSerializableExtra("traceModel");
			//trip deviceInfo
			mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceInfo");
		} catch (Exception e) {
			e.printStackTrace();
		}

		mDetailPullLayout = (TripDetailPullLayout) findViewById(R.id.main_content);
		mDetailPullLayout.setData(this, mTraceModel, mDeviceInfo);
		try {
			mMapView = mDetailPullLayout.getMapView();
			// Giving the MapView the activity's saved bundle lets it restore the map state that
			// onSaveInstanceState wrote into outState.
			mMapView.onCreate(savedInstanceState);
		} catch (Exception e) {
			e.printStackTrace();
		}

		((TextView) findViewById(R.id.date_time)).setText(DateTimeUtil.getStandardDate(this, mTraceModel.startTime) + " " +
		                                                          DateTimeUtil.getStandardTime(mTraceModel.startTime) + "-" +
		                                                          DateTimeUtil.getStandardTime(mTraceModel.endTime));
	}

	@Override
	protected void onResume() {
		super.onResume();
		//在activity执行onResume时必须调用mapView. onResume ()
		mMapView.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		//在activity执行onSaveInstanceState时执行mapView.onSaveInstanceState (outState)，保存地图当前的状态
		mMapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//在activity执行onPause时必须调用mapView. onPause ()
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		//在activity执行onDestroy时必须调用mapView.onDestroy()
		mMapView.onDestroy();
	}
}
