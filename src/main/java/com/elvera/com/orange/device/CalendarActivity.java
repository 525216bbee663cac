/*
 * Shows a month calendar for one device, marks the days that have location records, and returns a
 * tapped date to the caller. onCreate reads the device and an optional start date from the intent,
 * styles the view and requests that month's record days over the network. A successful response
 * stores day strings in the shared records field and starts a background task that parses them
 * into Calendars and marks them on the view. Handler messages fetch a new month, while the
 * month-change listener callbacks only re-mark the records already stored.
 */
package com.elvera.com.orange.device;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.MonthLocationResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.orange.ui.timessquare.CalendarView;
import com.elvera.com.utils.DateTimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarActivity extends BaseActivity {
	public static final String KEY_DEVICE_INFO = "key_device_info";
	public static final String KEY_DATE = "key_date";

	private static final String TAG = "CalendarActivity";
	/**
	 * Month key in yyyyMM form for the month most recently requested; the response callback parses
	 * it back into a Date.
	 */
	protected String currentMonth = null;
	/**
	 * Day strings from the last successful response; null until one arrives, and it is read from
	 * the background task's worker thread.
	 */
	private List<String> records = null;

	private CalendarView calendar;
	protected DeviceInfo mDeviceInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Date date = null;
		try {
			// mDeviceInfo is dereferenced a few lines below, so callers are expected to pass
			// KEY_DEVICE_INFO.
			mDeviceInfo = (DeviceInfo)getIntent().getSerializableExtra(KEY_DEVICE_INFO);
			date = (Date)getIntent().getSerializableExtra(KEY_DATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_calendar);
		setTitle(R.string.calendar);
		setBackText(-1);
		setBackIcon(DeviceInfo.getCloseIconRes(mDeviceInfo.deviceType));
		setActionTextColor(R.color.main_theme_subtext_color);
		setAction(R.string.today, -1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.today();
			}

		});
		calendar = (CalendarView)findViewById(R.id.calendar);
		calendar.setHandler(handler);
		calendar.setThemeColor(DeviceInfo.getThemeColorRes(mDeviceInfo.deviceType));
		initEvent();
		// With no date passed, the view keeps its own starting date and the current date only
		// picks the month to fetch.
		if (date == null)
			date = new Date();
		else {
			calendar.setDate(date);
		}

		// Monthly Activity Record
		currentMonth = DateTimeUtil.getTime(date, "yyyyMM");
		getTraceFromMonth(currentMonth);
	}

	/**
	 * onErrorResponse does nothing, so a failed request leaves records and the marks as they were.
	 */
	private void getTraceFromMonth(String month) {
		currentMonth = month;
		MncNetworkUtils.getMonthLocation(month, mDeviceInfo.deviceId, new MncNetworkUtils.ResponseListener() {
			@Override
			public <T> void onResponse(T response) {
				try {
					MonthLocationResponse res = (MonthLocationResponse)response;

					// An unsuccessful response keeps the previous records; if none exist yet,
					// size() throws and the outer catch absorbs it, so no task starts.
					if (res.isSuccess()) {
						records = res.data;
					}
					// An empty list starts no task, so the view keeps its earlier marks.
					if (records.size() > 0) {
						SimpleDateFormat sf = new SimpleDateFormat("yyyyMM");
						try {
							Date date = sf.parse(currentMonth);
							new GetCalendarsOfMonthTask(date).execute();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
	}

	private void initEvent() {
		calendar.setOnDateSelectedListener(new CalendarView.OnDateSelectedListener() {
			@Override
			public void onDateUnselected(Date date) {
			}

			@Override
			public void onDateSelected(Date date) {
				// These deprecated getters give years since 1900, a zero-based month and, for
				// getDay, the weekday; they are only logged.
				int yy = date.getYear();
				int mm = date.getMonth();
				int dd = date.getDay();
				Log.i(TAG, "year:month:day onDateSelected===" + yy + ":" + mm + ":" + dd);
				Intent intent = new Intent();
				// The caller reads the chosen date from the "date" extra, not KEY_DATE.
				intent.putExtra("date", date);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		calendar.setOnMonthChangedListener(new CalendarView.OnMonthChangedListener() {
			@Override
			public void onChangedToPreMonth(Date dateOfMonth) {
				Log.i("MNC", "==================");
				// No fetch happens here; the task re-parses whatever records the last fetch
				// stored.
				showLoading();
				new GetCalendarsOfMonthTask(dateOfMonth).execute();
			}

			@Override
			public void onChangedToNextMonth(Date dateOfMonth) {
				showLoading();
				new GetCalendarsOfMonthTask(dateOfMonth).execute();
			}

		});
	}

	/**
	 * Entries that are null, not eight characters long, or unparsable are skipped; null records
	 * yields an empty list.
	 */
	private List<Calendar> getCalendarsOfMonth() {
		List<Calendar> data = new ArrayList<Calendar>();
		try {
			int len = 0;
			Log.i(TAG, "getCalendarsOfMonth records======");
			if (records != null)
				len = records.size();
			String day;
			for (int i = 0; i < len; i++) {
				day = records.get(i);
				if (day != null && day.length() == 8) {
					SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
					Date date;
					Calendar cal;
					try {
						date = formatter.parse(day);
						cal = Calendar.getInstance();
						cal.setTime(date);
						data.add(cal);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Parses records on a worker thread, then marks the result for dateOfMonth's year and month on
	 * the main thread.
	 */
	class GetCalendarsOfMonthTask extends AsyncTask<Object, Object, String> {
		List<Calendar> calsList;
		Date dateOfMonth;

		public GetCalendarsOfMonthTask(Date dateOfMonth) {
			this.dateOfMonth = dateOfMonth;
		}

		@Override
		protected String doInBackground(Object... params) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(dateOfMonth);
			calsList = getCalendarsOfMonth();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (calsList != null) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(dateOfMonth);
				// Calendar.MONTH is zero-based; the same list is marked twice with the two flags
				// swapped.
				calendar.markDatesOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), false, true, calsList);
				calendar.markDatesOfMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), true, false, calsList);
			}
			// Runs even when the task came from a fetch, where no loading indicator was shown.
			hideLoading();
		}
	}

	/**
	 * Created without a Looper, so it handles messages on the thread that builds the activity;
	 * msg.obj must be a Date, and what values other than 0 and 1 are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int id = msg.what;
			switch (id) {
				// previous month
				case 0:
					Date date = (Date)msg.obj;
					// Setting the month to its own value leaves the date unchanged, so the month
					// fetched is exactly the one in the message.
					date.setMonth(date.getMonth());
					// getTraceFromMonth updates the currentMonth field itself.
					String month = DateTimeUtil.getTime(date, "yyyyMM");
					getTraceFromMonth(month);
					Log.i(TAG, "currentMonth previous===" + month);
					System.out.println("date  message previousMonth()=====" + month);
					break;
				// next month
				case 1:
					date = (Date)msg.obj;
					date.setMonth(date.getMonth());
					month = DateTimeUtil.getTime(date, "yyyyMM");
					getTraceFromMonth(month);
					Log.i(TAG, "currentMonth next===" + month);
					System.out.println("date  message nextMonth()=====" + month);
					break;
			}
		}
	};

}
