/*
 * Shows one device's recorded trips for a single day as a list of start and end times. The user
 * can tick trips by position and delete them on the server, or tap a trip to open its detail
 * screen. The day is held in mCurDate: it comes from the launching intent or defaults to today,
 * moves one day per arrow tap, or is replaced by the calendar screen's result, and each change
 * leads to getTraceForDay. That request fills traceModels, which the inner adapter reads directly,
 * and clears the adapter's position-keyed selection map, so a selection never outlives the list it
 * was made on.
 */
package com.elvera.com.orange.device.bear;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.device.CalendarActivity;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.TraceModel;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.network.model.DayLocationResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.DateTimeUtil;
import com.elvera.com.utils.UIUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TraceQueryActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = TraceQueryActivity.class.getSimpleName();
    /**
     * Trips of the day shown, read directly by TraceAdapter. It is null until the first answer and
     * after any failed or errored load, and getCount and updateView treat null like an empty list.
     */
    public List<TraceModel> traceModels = null;
    public static final String KEY_DEVICE_INFO = "key_device_info";

    public ListView trace_list;
    public RelativeLayout bottom_layout;
    private TextView select_all, delete;
    private ImageView date_left, date_right;
    private TextView mCurDateView;
    private View mEmptyView;
    private TraceAdapter traceAdapter = null;
    protected DeviceInfo mDeviceInfo = null;

    /**
     * Request code that onActivityResult matches to recognize the calendar screen's answer.
     */
    private final static int REQUEST_CODE_CALENDAR = 900;
    /**
     * Day being shown. It drives the request key, the date label, the forward-arrow limit and the
     * stale-answer checks in getTraceForDay.
     */
    private Date mCurDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trace_query);
        setTitle(R.string.setting_trace);
        setBackIcon(R.drawable.back_blue);
        setActionBarColor(R.color.white_100_percent);
        disableActionDivider();
        // The calendar icon opens CalendarActivity with the device and the current day; the chosen
        // date comes back through onActivityResult.
        setAction(-1, R.drawable.calendar_blue, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putSerializable(KEY_DEVICE_INFO, mDeviceInfo);
                b.putSerializable("key_date", mCurDate);
                UIUtils.startActivityForResult(REQUEST_CODE_CALENDAR, TraceQueryActivity.this, CalendarActivity.class, b);
            }
        });
        try {
            // An optional Calendar extra picks the starting day; without one the day is today,
            // found by going zero days back from now.
            Calendar calendar = (Calendar) getIntent().getSerializableExtra("queryTime");
            if (calendar == null) {
                mCurDate = DateTimeUtil.getDateBefore(new Date(), 0);
            } else {
                mCurDate = calendar.getTime();
            }
            // The device extra is needed: getTraceForDay, deleteTrace and onItemClick all read its
            // deviceId.
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(KEY_DEVICE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        //init view
        trace_list = (ListView) findViewById(R.id.trace_list);
        bottom_layout = (RelativeLayout) findViewById(R.id.bottom_layout);
        select_all = (TextView) findViewById(R.id.select_all);
        delete = (TextView) findViewById(R.id.delete);
        date_left = (ImageView) findViewById(R.id.date_left);
        date_right = (ImageView) findViewById(R.id.date_right);
        mCurDateView = (TextView) findViewById(R.id.cur_date);
        mEmptyView = findViewById(R.id.no_data_layout);

        select_all.setOnClickListener(this);
        delete.setOnClickListener(this);
        trace_list.setOnItemClickListener(this);
        date_left.setOnClickListener(this);
        date_right.setOnClickListener(this);

        traceAdapter = new TraceAdapter(this);
        // Checkboxes are shown on every row of this screen.
        traceAdapter.setSelectButtonShow(true);
        trace_list.setAdapter(traceAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume also covers returning from the calendar or the detail screen.
        getTraceForDay();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed result with data replaces mCurDate. No load is started here because
        // onResume, which runs after this callback, does it.
        if (requestCode == REQUEST_CODE_CALENDAR && resultCode == RESULT_OK && data != null) {
            try {
                mCurDate = (Date) data.getSerializableExtra("date");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void getTraceForDay() {
        showLoading();
        // The day key is both the request parameter and the tag the callbacks compare against
        // mCurDate to spot answers for a day no longer shown.
        final String day = DateTimeUtil.getTime(mCurDate, "yyyyMMdd");
        MncNetworkUtils.getDayLocation(day, String.valueOf(mDeviceInfo.deviceId), new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                // A late answer for a day the arrows have already left is dropped.
                if (!day.equals(DateTimeUtil.getTime(mCurDate, "yyyyMMdd"))) {
                    return;
                }
                // Stale answers return before this, so they leave the loading indicator to the
                // request for the current day.
                hideLoading();
                try {
                    DayLocationResponse res = (DayLocationResponse) response;
                    // A failed response empties the list, so no earlier day's trips show under
                    // the new date.
                    traceModels = res.isSuccess() ? res.data : null;
                    // Selection positions belong to the old list, so they are cleared even when
                    // the new list has the same size.
                    traceAdapter.getIsSelected().clear();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateView();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (!day.equals(DateTimeUtil.getTime(mCurDate, "yyyyMMdd"))) {
                    return;
                }
                // On a network error the list is emptied and the date label and empty view are
                // refreshed so the screen matches mCurDate.
                traceModels = null;
                traceAdapter.getIsSelected().clear();
                showRetry();
                updateView();
            }
        });
    }

    private void updateView() {
        // The label uses a different date pattern from the request key and is redrawn from
        // mCurDate on every update.
        mCurDateView.setText(DateTimeUtil.getTime(mCurDate, "yyyy\u5e74MM\u6708dd\u65e5"));
        traceAdapter.notifyDataSetChanged();
        if (traceModels == null || traceModels.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.select_all:
                // Selection is keyed by list position, not trace id; with no list nothing is
                // selected.
                for (int i = 0; traceModels != null && i < traceModels.size(); i++) {
                    traceAdapter.getIsSelected().put(i, true);
                }
                traceAdapter.notifyDataSetChanged();
                break;
            case R.id.delete:
                deleteTrace();
                break;
            case R.id.date_left:
                // Going back has no lower limit. The label changes at once, while the old list
                // stays until the new day's answer arrives.
                mCurDate = DateTimeUtil.getDateBefore(mCurDate, 1);
                updateView();
                getTraceForDay();
                break;
            case R.id.date_right:
                // The forward arrow acts only while the shown day is before today, so the screen
                // never moves past today.
                if (DateTimeUtil.isBeforeToday(mCurDate)) {
                    mCurDate = DateTimeUtil.getDateBefore(mCurDate, -1);
                    updateView();
                    getTraceForDay();
                }
                break;
        }
    }

    /**
     * Collects the ids of ticked rows into a comma-separated string and asks the server to delete
     * them. For example, ticked positions holding ids 7 and 9 give "7,9,", which is trimmed to
     * "7,9". HashMap key order is not fixed, so the id order may vary.
     */
    private void deleteTrace() {
        StringBuffer sb = new StringBuffer();
        // Keys are adapter positions in the current list; the map is emptied whenever a list is
        // loaded.
        HashMap<Integer, Boolean> selection = traceAdapter.isSelected;
        Iterator<Integer> it = selection.keySet().iterator();// 获得map的key的迭代器
        while (it.hasNext()) {
            int index = it.next();// 获得下一个key
            boolean selected = selection.get(index);// 根据key获取对应的值
            // Entries set to false by unticking stay in the map and are skipped here.
            if (selected) {
                TraceModel trace = traceModels.get(index);
                sb.append(trace.id).append(",");
            }
        }
        // With nothing ticked, no request is sent.
        if (sb.length() == 0) {
            return;
        }
        String idsStr = sb.substring(0, sb.lastIndexOf(","));
        MncNetworkUtils.delLocationList(idsStr, String.valueOf(mDeviceInfo.deviceId), new MncNetworkUtils.ResponseListener() {
            @Override
            public <T> void onResponse(T response) {
                try {
                    BaseResponse res = (BaseResponse) response;
                    if (res.isSuccess()) {
                        // A successful delete reloads the day, which also clears the selection; a
                        // non-success answer leaves the list and selection as they were.
                        getTraceForDay();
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

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The detail screen gets the tapped trip, the whole day's list as a JSON string, the
        // tapped position and the device id.
        TraceModel traceModel = traceModels.get(position);
        Bundle b = new Bundle();
        b.putSerializable("traceModel", traceModel);
        b.putString("traceModels", JSON.toJSONString(traceModels));
        b.putInt("position", position);
        b.putString("deviceId", String.valueOf(mDeviceInfo.deviceId));
        UIUtils.startActivity(this, TraceDetailActivity.class, b);
    }

    /**
     * Adapter over the activity's traceModels. It holds no list of its own, so
     * notifyDataSetChanged after each change to traceModels is what refreshes the rows.
     */
    class TraceAdapter extends BaseAdapter {
        private Context context;
        /**
         * Maps row position to ticked state; a missing key means unticked.
         */
        public HashMap<Integer, Boolean> isSelected = null;
        boolean selectButtonShow;
        /**
         * Only set through setSelectAll; in getView its effect is overwritten by the per-row state
         * from isSelected.
         */
        boolean selectAll;

        /**
         * Built in onCreate before any load, while traceModels is still null, so initData adds
         * nothing and the map starts empty.
         */
        public TraceAdapter(Context context) {
            this.context = context;
            isSelected = new HashMap<Integer, Boolean>();
            // 初始化数据
            initData();
        }

        public void setSelectButtonShow(boolean isShow) {
            this.selectButtonShow = isShow;

        }

        public void setSelectAll(boolean isSelect) {
            this.selectAll = isSelect;
        }

        public int getCount() {
            return traceModels == null ? 0 : traceModels.size();
        }

        public Object getItem(int position) {
            return traceModels.get(position);
        }

        /**
         * Row ids are positions, matching the keys of isSelected.
         */
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final HoldView holdView;
            // New rows inflate the layout and keep their views in a HoldView set as the tag;
            // recycled rows reuse that holder.
            if (convertView == null) {
                holdView = new HoldView();
                convertView = LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.trace_query_item, null);
                holdView.endTime = (TextView) convertView
                        .findViewById(R.id.end_time);
                holdView.startTime = (TextView) convertView
                        .findViewById(R.id.from_time);
                holdView.checkBox = (CheckBox) convertView
                        .findViewById(R.id.trace_query_select);
                convertView.setTag(holdView);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            // Start and end are used as epoch milliseconds, taken through their string form into a
            // long and shown as hour:minute.
            TraceModel traceModel = traceModels.get(position);
            String startTime = String.valueOf(traceModel.startTime);
            startTime = DateTimeUtil.getTime(new Date(Long.valueOf(startTime)), "HH:mm");
            String endTime = String.valueOf(traceModel.endTime);
            endTime = DateTimeUtil.getTime(new Date(Long.valueOf(endTime)), "HH:mm");
            holdView.endTime.setText(endTime);
            holdView.startTime.setText(startTime);

            if (selectButtonShow) {
                holdView.checkBox.setVisibility(View.VISIBLE);
            } else {
                holdView.checkBox.setVisibility(View.GONE);
            }
            if (selectAll) {
                holdView.checkBox.setChecked(true);
            } else {
                holdView.checkBox.setChecked(false);
            }
            // 重新设置勾选状态
            boolean checked = false;
            // A recycled row keeps its old checkbox state, so every bind sets it from isSelected,
            // unticked when the position has no entry.
            if (isSelected.size() > 0) {
                Boolean selected = isSelected.get(position);
                checked = selected != null && selected;
            }
            holdView.checkBox.setChecked(checked);

            // The listener is replaced on every bind so it records the position this row now
            // shows. The click has already toggled the box when it runs, so the stored value is
            // the new state.
            holdView.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    Log.i(TAG, "checkBox.isChecked()===="
                            + checkBox.isChecked() + " position====" + position);
                    TraceModel model = traceModels.get(position);
                    if (checkBox.isChecked()) {
                        checkBox.setChecked(true);
                    } else {
                        checkBox.setChecked(false);
                    }
                    isSelected.put(position, checkBox.isChecked());
                }
            });
            return convertView;
        }

        public HashMap<Integer, Boolean> getIsSelected() {
            return isSelected;
        }

        public void setIsSelected(HashMap<Integer, Boolean> isSelected) {
            this.isSelected = isSelected;
        }

        /**
         * Marks every current position unticked; with a null list it does nothing.
         */
        private void initData() {
            if (traceModels != null) {
                for (int i = 0; i < traceModels.size(); i++) {
                    isSelected.put(i, false);
                }
            }
        }
    }

    /**
     * Caches a row's views so getView avoids repeated findViewById lookups.
     */
    class HoldView {
        TextView startTime;
        TextView endTime;
        TextView miles;
        CheckBox checkBox;
    }
}
