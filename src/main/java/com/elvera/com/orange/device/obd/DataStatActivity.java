/*
 * Shows mileage and fuel-use charts for one OBD device, switching between the last seven days and
 * the current calendar month. The DeviceInfo arrives as a serializable intent extra, and a tab
 * click sets mCurTab and calls onTabSwitched, which marks the tab and calls request. request
 * fetches each period once, keeps the result in mWeekData or mMonthData and pads its daily list
 * with fixData. updateView then writes the averages and totals into the two StatViews and passes
 * the daily list to setData for the chart axes. Switching back to a tab that is already loaded
 * only redraws from the stored result.
 */
package com.elvera.com.orange.device.obd;

import android.os.Bundle;
import android.view.View;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.OBDDataModel;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.OBDDatasResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DataStatActivity extends BaseActivity implements View.OnClickListener {
	public static final String KEY_DEVICE_INFO = "key_device_info";
	protected DeviceInfo mDeviceInfo;

	/**
	 * Selects which cached result request and updateView work on.
	 */
	private int mCurTab = 0; //0 -- day, 1 -- month
	private View mTabDay;
	private View mTabMonth;
	private StatView mStatMileage;
	private StatView mStatOil;

	/**
	 * Cached server results per tab. Null means the tab is not loaded yet or its last answer was
	 * not a success, and either case makes request fetch again.
	 */
	private OBDDatasResponse.Result mWeekData;
	private List<OBDDataModel> mWeekModels;
	private OBDDatasResponse.Result mMonthData;
	private List<OBDDataModel> mMonthModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_obd_stat);
		// 标题栏
		setTitle(R.string.data_stat);
		setActionBarColor(R.color.white_100_percent);
		setBackIcon(R.drawable.back_green);
		setBackText(-1);
		try {
			mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both charts start with a zero average and total, so the screen is filled before the
		// first answer arrives.
		mStatMileage = (StatView) findViewById(R.id.stat_mileage);
		mStatMileage.setTitle(getResources().getString(R.string.miles),
		                      getResources().getString(R.string.mile_frame, 0),
		                      String.valueOf(0),
		                      getResources().getString(R.string.mile_total));
		mStatOil = (StatView) findViewById(R.id.stat_oil);
		mStatOil.setTitle(getResources().getString(R.string.oil_spend),
		                  getResources().getString(R.string.oil_spend_frame, 0),
		                  String.valueOf(0),
		                  getResources().getString(R.string.oil_spend_total));
		mTabDay = findViewById(R.id.tab_day);
		mTabMonth = findViewById(R.id.tab_month);
		mTabDay.setOnClickListener(this);
		mTabMonth.setOnClickListener(this);
		mCurTab = 0; //0 -- day, 1 -- month
		// The day tab is the default, so its data is requested as soon as the views exist.
		onTabSwitched();
	}

	private void onTabSwitched() {
		if (mCurTab == 0) {
			mTabDay.setSelected(true);
			mTabMonth.setSelected(false);
		} else {
			mTabDay.setSelected(false);
			mTabMonth.setSelected(true);
		}
		request();
	}

	private void updateView() {
		// If the selected tab's result is still null nothing changes, so the zero placeholders or
		// the other tab's figures stay on screen.
		if (mCurTab == 0) {
			if (mWeekData != null) {
				mStatMileage.setTitle(getResources().getString(R.string.miles),
						  getResources().getString(R.string.mile_frame, String.valueOf(mWeekData.avgRunKm)),
						  String.valueOf(mWeekData.totalRunKm),
						  getResources().getString(R.string.mile_total));
				mStatOil = (StatView) findViewById(R.id.stat_oil);
				mStatOil.setTitle(getResources().getString(R.string.oil_spend),
						  getResources().getString(R.string.oil_spend_frame, String.valueOf(mWeekData.avgOilUsed)),
						  String.valueOf(mWeekData.totalOilUsed),
						  getResources().getString(R.string.oil_spend_total));
				setData(mWeekData.obdDatas);
			}
		} else {
			if (mMonthData != null) {
				mStatMileage.setTitle(getResources().getString(R.string.miles),
						  getResources().getString(R.string.mile_frame, mMonthData.avgRunKm),
						  String.valueOf(mMonthData.totalRunKm),
						  getResources().getString(R.string.mile_total));
				mStatOil = (StatView) findViewById(R.id.stat_oil);
				mStatOil.setTitle(getResources().getString(R.string.oil_spend),
						  getResources().getString(R.string.oil_spend_frame, mMonthData.avgOilUsed),
						  String.valueOf(mMonthData.totalOilUsed),
						  getResources().getString(R.string.oil_spend_total));
				setData(mMonthData.obdDatas);
			}
		}
	}

	public void request() {
		// A network call is made only for the selected tab and only when it has no cached result.
		// Otherwise request goes straight to updateView.
		if (mCurTab == 0 && mWeekData == null) {
			showLoading();
			Date dateEnd = new Date(System.currentTimeMillis());
			// Going back 6 days from today gives a 7-day range that includes today, and both ends
			// are sent as yyyyMMdd. dateStart is also the first day that fixData pads from.
			final Date dateStart = DateTimeUtil.getDateBefore(dateEnd, 6);
			MncNetworkUtils.getOBDDatas(mDeviceInfo.deviceId, DateTimeUtil.getStringByDate(dateStart, "yyyyMMdd"), DateTimeUtil.getStringByDate(dateEnd, "yyyyMMdd"), new MncNetworkUtils.ResponseListener() {
				@Override
				public <T> void onResponse (T response) {
					hideLoading();
					try {
						OBDDatasResponse res = (OBDDatasResponse)response;
						// A non-success answer leaves the cache null, so the next switch to this
						// tab asks again. updateView still runs and keeps what is shown.
						if (res.isSuccess()) {
							mWeekData = res.data;
							mWeekData.obdDatas = fixData(mWeekData.obdDatas, 7, dateStart);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					updateView();
				}

				@Override
				public void onErrorResponse (VolleyError error) {
					showRetry();
					updateView();
				}
			});
		} else if (mCurTab == 1 && mMonthData == null) {
			showLoading();
			// The month tab sends only the current year and month, formatted as yyyyMM.
			String yearMonth = DateTimeUtil.getCurFormattedDateTime(System.currentTimeMillis(), "yyyyMM");
			MncNetworkUtils.getOBDDatasMonth(mDeviceInfo.deviceId, yearMonth, new MncNetworkUtils.ResponseListener() {
				@Override
				public <T> void onResponse (T response) {
					hideLoading();
					try {
						OBDDatasResponse res = (OBDDatasResponse)response;
						if (res.isSuccess()) {
							mMonthData = res.data;
							// Passing null as start makes fixData begin on the first day of the
							// current month and use that month's real length instead of 31.
							mMonthData.obdDatas = fixData(mMonthData.obdDatas, 31, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					updateView();
				}

				@Override
				public void onErrorResponse (VolleyError error) {
					showRetry();
					updateView();
				}
			});
		} else {
			updateView();
		}
	}

	/**
	 * Pads a daily list to one entry per day from the start date, inserting a model with zero
	 * mileage and zero oil for each day that has no record. It walks the calendar day by day and
	 * takes the next input item only when its trackDate equals that day, so the input must be in
	 * ascending date order. Example: a 7-day range with records for days 2 and 5 returns 7 models,
	 * 5 of them zero. A null input returns an empty list.
	 */
	private List<OBDDataModel> fixData(List<OBDDataModel> datas, int size, Date start) {
		List<OBDDataModel> result = new ArrayList<>();
		if (datas != null) {
			Calendar calendar = Calendar.getInstance();
			if (start == null) {
				calendar.setTimeInMillis(System.currentTimeMillis());
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
				size = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			} else {
				calendar.setTime(start);
			}
			// When the input already has at least size entries, it is copied as it is with no date
			// check.
			if (datas.size() < size) {
				int dataIndex = 0;
				for (int i = 0; i < size; i++) {
					String day = DateTimeUtil.getStringByDate(calendar.getTime(), "yyyyMMdd");
					if (dataIndex >= datas.size() || !datas.get(dataIndex).trackDate.equals(day)) {
						OBDDataModel model = new OBDDataModel();
						model.oilUsed = 0;
						model.thisRunKm = 0;
						model.trackDate = day;
						result.add(model);
					} else {
						result.add(datas.get(dataIndex));
						dataIndex++;
					}
					calendar.add(Calendar.DAY_OF_MONTH, 1);
				}
			} else {
				// nothing missing, keep the data as it is
				result.addAll(datas);
			}
		}
		return result;
	}

	/**
	 * Builds the chart data: one x label per day, plus a rounded mileage value and a rounded oil
	 * value per day, and the maximum of each series for scaling. A null list passes null arrays
	 * and zero maxima to both StatViews.
	 */
	private void setData (List<OBDDataModel> datas) {
		String xUnits[] = null;
		int yUnitsMile[] = null;
		int yUnitsOil[] = null;
		int mileMax = 0, oilMax = 0;
		if (datas != null && datas.size() >= 0) {
			int count = datas.size();
			xUnits = new String[count];
			yUnitsMile = new int[count];
			yUnitsOil = new int[count];
			// month holds the last labelled month, counted from 0, so a label includes the month
			// only where the month changes. Example: June 30, July 1 and July 2 give the labels
			// 6月30, 7月1 and 2.
			int month = 0;
			for (int i = 0; i < count; i++) {
				OBDDataModel model = datas.get(i);
				Date date = DateTimeUtil.getDateFromTime(model.trackDate, "yyyyMMdd");
				if (date.getMonth() != month) {
					month = date.getMonth();
					xUnits[i] = (month + 1) + "月" + date.getDate();
				} else {
					xUnits[i] = String.valueOf(date.getDate());
				}
				// Values are rounded to whole numbers. The maxima start at 0, so a series with no
				// positive value reports a maximum of 0.
				yUnitsMile[i] = Math.round(model.thisRunKm);
				if (yUnitsMile[i] > mileMax) {
					mileMax = yUnitsMile[i];
				}
				yUnitsOil[i] = Math.round(model.oilUsed);
				if (yUnitsOil[i] > oilMax) {
					oilMax= yUnitsOil[i];
				}
			}
		}
		mStatMileage.setData(xUnits, yUnitsMile, mileMax);
		mStatOil.setData(xUnits, yUnitsOil, oilMax);
	}

	@Override
	public void onClick(View v) {
		// Every tap re-runs onTabSwitched, even on the tab that is already selected. When that
		// tab's data is cached, this is only a redraw.
		switch (v.getId()) {
			case R.id.tab_day:
				mCurTab = 0;
				onTabSwitched();
				break;
			case R.id.tab_month:
				mCurTab = 1;
				onTabSwitched();
				break;
		}
	}
}
