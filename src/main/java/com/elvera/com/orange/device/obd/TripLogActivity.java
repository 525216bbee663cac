/*
 * Lists one device's trips for a single day, with distance and oil totals. mCurDate drives
 * everything: onResume and the arrow buttons fetch that day's trips by its yyyyMMdd text, and each
 * response is applied only if mCurDate still formats to the same day. updateView sums the trips
 * into the totals, shows the date, refreshes the adapter and toggles the empty view. The calendar
 * action returns a new date through onActivityResult, which onResume then loads, and tapping a row
 * opens the trip detail screen with that trip and the device.
 */
package com.elvera.com.orange.device.obd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.device.CalendarActivity;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.TraceModel;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.DayLocationResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.DateTimeUtil;
import com.elvera.com.utils.UIUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TripLogActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Same text as the literal used for the device extra below.
	 */
	public static final String KEY_DEVICE_INFO = "key_device_info";
	private static final int REQUEST_CODE_CALENDAR = 900;
	protected DeviceInfo mDeviceInfo;
	/**
	 * Null until the first response; the adapter reads this list directly and counts null as
	 * empty.
	 */
	public List<TraceModel> traceModels = null;
	private Date mCurDate;
	private ImageView mBtnLeft;
	private ImageView mBtnRight;
	private TextView mCurDateView;
	private TextView mMileage;
	private TextView mOilCost;
	private TripLogAdapter mLogAdapter;
	private ListView mLogList;
	private RelativeLayout mBottomView;
	private View mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_log);
		setTitle(R.string.trip_manage);
		setActionBarColor(R.color.white_100_percent);
		setBackIcon(R.drawable.back_green);
		setBackText(-1);
		setAction(-1, R.drawable.calendar_green, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle b = new Bundle();
				b.putSerializable("key_device_info", mDeviceInfo);
				b.putSerializable("key_date" , mCurDate);
				UIUtils.startActivityForResult(REQUEST_CODE_CALENDAR, TripLogActivity.this, CalendarActivity.class, b);
			}
		});
		// A missing queryTime extra defaults to today, zero days before now; any failure here is
		// only logged.
		try {
			Calendar calendar = (Calendar) getIntent().getSerializableExtra("queryTime");
			if (calendar == null) {
				mCurDate = DateTimeUtil.getDateBefore(new Date(), 0);
			} else {
				mCurDate = calendar.getTime();
			}
			mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra("key_device_info");
		} catch (Exception e) {
			e.printStackTrace();
		}

		mBottomView = (RelativeLayout) findViewById(R.id.bottom_layout);
		mBtnLeft = (ImageView) findViewById(R.id.date_left);
		mBtnRight = (ImageView) findViewById(R.id.date_right);
		mCurDateView = (TextView) findViewById(R.id.cur_date);
		mMileage = (TextView) findViewById(R.id.mileage);
		mOilCost = (TextView) findViewById(R.id.oil_cost);
		mEmptyView = findViewById(R.id.no_data_layout);
		mBtnLeft.setOnClickListener(this);
		mBtnRight.setOnClickListener(this);
		mLogList = (ListView) findViewById(R.id.log_list);
		mLogList.setOnItemClickListener(this);
		mLogAdapter = new TripLogAdapter();
		mLogList.setAdapter(mLogAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, which also picks up a date chosen in the calendar.
		request();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result that carries data changes the date; the reload then comes from
		// onResume.
		if (requestCode == REQUEST_CODE_CALENDAR && resultCode == Activity.RESULT_OK && data != null) {
			try {
				mCurDate = (Date) data.getSerializableExtra("date");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Totals are computed only when a list exists; the date label, adapter refresh and empty view
	 * are updated either way.
	 */
	private void updateView() {
		if (traceModels != null) {
			float mileage = 0;
			double oilCost = 0;
			for (TraceModel model : traceModels) {
				mileage += model.thisRunMeter;
				oilCost += model.oilUsed;
			}

			// Summed meters to one decimal of thousands, e.g. 25550 gives 255.5, rounds to 256,
			// then 25.6.
			float value = Math.round(mileage / 100.f);
			value = value / 10.0f;
			mMileage.setText(String.valueOf(value));

			// Oil to one decimal, e.g. 7.36 gives 73.6, rounds to 74, then 7.4.
			value = (float) Math.round(oilCost * 10) / 10;
			mOilCost.setText(String.valueOf(value));
		}
		mCurDateView.setText(DateTimeUtil.getTime(mCurDate, "yyyy年MM月dd日"));
		mLogAdapter.notifyDataSetChanged();
		if (traceModels == null || traceModels.size() ==0) {
			mEmptyView.setVisibility(View.VISIBLE);
		} else {
			mEmptyView.setVisibility(View.GONE);
		}
	}


	public void request() {
		showLoading();
		// The requested day is captured so both callbacks can compare it with mCurDate when they
		// run.
		final String day = DateTimeUtil.getTime(mCurDate, "yyyyMMdd");
		mLogAdapter.notifyDataSetChanged();
		MncNetworkUtils.getDayLocation(day, String.valueOf(mDeviceInfo.deviceId), new MncNetworkUtils
				.ResponseListener() {
			@Override
			public <T> void onResponse(T response) {
				// A late answer for a day the arrows have already left is dropped.
				if (!day.equals(DateTimeUtil.getTime(mCurDate, "yyyyMMdd"))) {
					return;
				}
				// Stale answers return before this point and leave loading to the newer request.
				hideLoading();
				try {
					DayLocationResponse res = (DayLocationResponse) response;
					// A failed response shows the day empty, with zero totals, not the previous
					// day's trips.
					traceModels = res.isSuccess() ? res.data : new ArrayList<TraceModel>();
				} catch (Exception e) {
					// A failed cast is logged and traceModels keeps its earlier value before
					// updateView runs.
					e.printStackTrace();
				}
				updateView();

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Same stale-day check as in onResponse.
				if (!day.equals(DateTimeUtil.getTime(mCurDate, "yyyyMMdd"))) {
					return;
				}
				// An error empties the day before the retry state is shown.
				traceModels = new ArrayList<TraceModel>();
				updateView();
				showRetry();
			}
		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.date_left:
				// Moving back is always allowed; the label changes at once, while the earlier
				// trips and totals stay until the new response replaces them.
				mCurDate = DateTimeUtil.getDateBefore(mCurDate, 1);
				updateView();
				request();
				break;
			case R.id.date_right:
				// Moving forward happens only while mCurDate is before today, so the date never
				// passes today.
				if (DateTimeUtil.isBeforeToday(mCurDate)) {
					mCurDate = DateTimeUtil.getDateBefore(mCurDate, -1);
					updateView();
					request();
				}
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes traceModels directly, the same list the adapter shows.
		TraceModel model = traceModels.get(position);
		Bundle b = new Bundle();
		b.putSerializable("traceModel", model);
		b.putSerializable("deviceInfo", mDeviceInfo);
		UIUtils.startActivity(this, TripDetailActivityV2.class, b);
	}

	/**
	 * Has no list of its own; every method reads the activity's traceModels.
	 */
	class TripLogAdapter extends BaseAdapter {

		public TripLogAdapter() {
		}

		@Override
		public int getCount() {
			return traceModels == null ? 0 : traceModels.size();
		}

		@Override
		public Object getItem(int position) {
			return traceModels.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HoldView holdView;
			// Row children are looked up once and cached in a HoldView tag; recycled rows reuse
			// it.
			if (convertView == null) {
				holdView = new HoldView();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.trip_log_item, null);
				holdView.tripTime = (TextView) convertView.findViewById(R.id.trip_time);
				holdView.tripTimeHourText = (TextView) convertView.findViewById(R.id.trip_time_total_hour_text);
				holdView.tripTimeHour = (TextView) convertView.findViewById(R.id.trip_time_total_hour);
				holdView.tripTimeMin = (TextView) convertView.findViewById(R.id.trip_time_total_min);
				holdView.mileage = (TextView) convertView.findViewById(R.id.trip_mile);
				holdView.oilCost = (TextView) convertView.findViewById(R.id.oil_cost);
				convertView.setTag(holdView);
			} else {
				holdView = (HoldView) convertView.getTag();
			}
			TraceModel model = traceModels.get(position);
			String startTime = DateTimeUtil.getCurFormattedDateTime(model.startTime, true);
			String endTime = DateTimeUtil.getCurFormattedDateTime(model.endTime, true);
			holdView.tripTime.setText(startTime + " - " + endTime);
			long durationMillis = model.endTime - model.startTime;
			// Under an hour, whole minutes are shown and the hour fields are cleared. In long
			// arithmetic 1530000 ms gives 15300000 / 60000 = 255, then 255 / 10 = 25 by integer
			// division.
			if (durationMillis / (1000 * 60 * 60) < 1) {
				holdView.tripTimeHourText.setVisibility(View.GONE);
				holdView.tripTimeHour.setText("");
				holdView.tripTimeMin.setText(String.valueOf(Math.round(durationMillis * 10 / (1000 * 60)) / 10));
			} else {
				// An hour or more splits whole minutes into hours and remainder, e.g. 5430000 ms
				// gives 90 minutes, then 1 hour and 30 minutes.
				int minute = Math.round(durationMillis / (1000 * 60));
				holdView.tripTimeHourText.setVisibility(View.VISIBLE);
				holdView.tripTimeHour.setText(String.valueOf(minute / 60));
				holdView.tripTimeMin.setText(String.valueOf(minute % 60));
			}

			// Meters to one decimal of thousands, as in the daily total.
			float value = Math.round(model.thisRunMeter / 100.f);
			value = value / 10.0f;
			holdView.mileage.setText(String.valueOf(value));
			// Oil to one decimal, e.g. 1.26 gives 12.6, rounds to 13, then 1.3.
			value = (float) Math.round(model.oilUsed * 10) / 10;
			if (model.oilUsed > 0) {
				value = (float) Math.round(model.oilUsed * 10) / 10;
			}
			holdView.oilCost.setText(String.valueOf(value));
			return convertView;
		}
	}

	/**
	 * Child views of one row, stored as its tag.
	 */
	class HoldView {
		TextView tripTime;
		TextView tripTimeHourText;
		TextView tripTimeHour;
		TextView tripTimeMin;
		TextView mileage;
		TextView oilCost;
	}

}
