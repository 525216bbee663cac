/*
 * Shows a device's geofences in a list, lets the user switch each fence on or off, open its
 * detail, add a new one, or check several in an edit mode and delete them together. Each server
 * reply becomes a Handler message. MSG_UPDATE_VIEW redraws from railModels, the list the inner
 * adapter reads directly. MSG_GET_FENCE reloads that list and is sent from onResume and after a
 * delete. The adapter holds the edit flag and the isSelected map keyed by row position, and
 * onAction, onBackPressed and the handler each set the add, select-all and delete buttons to match
 * the flag.
 */
package com.elvera.com.orange.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.RailModel;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.BaseResponse;
import com.elvera.com.orange.network.model.FenceListResponse;
import com.elvera.com.orange.ui.common.BaseActivity;
import com.elvera.com.utils.UIUtils;

import java.util.ArrayList;

/**
 * 围栏列表
 */

public class RailListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the location picker; the list itself is refreshed by onResume when the user
     * comes back.
     */
    public static final int REQUEST_CODE_ADD_FENCE = 1;
    /**
     * Intent extra key for the DeviceInfo; the same key passes it on to the add and detail
     * screens.
     */
    public static final String KEY_DEVICE_INFO = "key_device_info";

    private ImageView no_data;
    private ListView railList;
    private TextView select_all, delete;
    RailListAdapter railListAdapter = null;
    /**
     * Paging window for the fence request; neither value is reassigned in this class, so each load
     * asks for offset 0 and limit 10.
     */
    int offset = 0;
    int limit = 10;
    /**
     * Set during a delete when at least one map entry is true; it decides whether a delete request
     * is sent.
     */
    boolean hasSelect = false;
    public static final int MSG_UPDATE_VIEW = 0;
    public static final int MSG_GET_FENCE = 1;
    private TextView mBtnAdd;
    /**
     * Rows the adapter shows; getFenceList empties it and refills it from the server before
     * MSG_UPDATE_VIEW redraws.
     */
    private ArrayList<RailModel> railModels = null;
    private DeviceInfo mDeviceInfo;

    private static final String TAG = "RailListActivity";

    /**
     * Built while the activity is constructed, so its messages run on the UI thread; network
     * callbacks post here instead of touching views themselves.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_UPDATE_VIEW:
                    // Every refresh leaves edit mode and unchecks each position from 0 to size-1,
                    // so checks made before a delete don't carry over to rows that now sit at
                    // those positions.
                    railListAdapter.setEditStatus(false);
                    mBtnAdd.setVisibility(View.VISIBLE);
                    select_all.setVisibility(View.GONE);
                    delete.setVisibility(View.GONE);

                    int len = railModels.size();
                    for (int i = 0; i < len; i++) {
                        railListAdapter.getIsSelected().put(i, false);
                    }

                    // With no fences the empty image replaces the list and -1 is passed as the
                    // action text.
                    if (len < 1) {
                        no_data.setVisibility(View.VISIBLE);
                        railList.setVisibility(View.GONE);
                        setActionText(-1);
                    } else {
                        no_data.setVisibility(View.GONE);
                        railList.setVisibility(View.VISIBLE);
                        // editStatus was set false at the top of this case, so this branch puts
                        // the edit label.
                        if (railListAdapter.editStatus) {
                            setActionText(R.string.cancel);
                        } else {
                            setActionText(R.string.edit);
                        }
                    }
                    railListAdapter.notifyDataSetChanged();
                    break;
                case MSG_GET_FENCE:
                    getFenceList();
                    break;
            }

        }
    };

    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A failed read is only logged; mDeviceInfo is dereferenced just below for the back
            // icon and theme colors, so the screen relies on callers passing this extra.
            mDeviceInfo = (DeviceInfo) getIntent().getSerializableExtra(
                    KEY_DEVICE_INFO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        setContentView(R.layout.activity_rail_list);
        setTitle(R.string.rail_list);

        // Back icon, add icon and the select-all, delete and add text colors all come from the
        // device type.
        setBackIcon(DeviceInfo.getBackIconRes(mDeviceInfo.deviceType));
        setAction(R.string.edit, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        setBackText(-1);
        setActionTextColor(R.color.text_color_deepgray);
        // railModels must exist before the adapter, whose constructor reads it in initData; it is
        // still empty here, so no selection entries are added.
        railModels = new ArrayList<>();
        railListAdapter = new RailListAdapter(this);
        railList = (ListView) findViewById(R.id.rail_list);
        railList.setAdapter(railListAdapter);
        select_all = (TextView) findViewById(R.id.select_all);
        select_all.setTextColor(getResources().getColor(DeviceInfo
                .getThemeColorRes(mDeviceInfo.deviceType)));

        delete = (TextView) findViewById(R.id.delete);
        delete.setTextColor(getResources().getColor(DeviceInfo
                .getThemeColorRes(mDeviceInfo.deviceType)));
        mBtnAdd = (TextView) findViewById(R.id.btn_add);
        mBtnAdd.setCompoundDrawablePadding(getResources()
                .getDimensionPixelOffset(R.dimen.margin_6));
        Drawable drawable = getResources().getDrawable(
                DeviceInfo.getAddIconRes(mDeviceInfo.deviceType));
        mBtnAdd.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        mBtnAdd.setTextColor(getResources().getColor(DeviceInfo
                .getThemeColorRes(mDeviceInfo.deviceType)));
        no_data = (ImageView) findViewById(R.id.no_data);

        mBtnAdd.setOnClickListener(this);
        select_all.setOnClickListener(this);
        delete.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Back while editing only leaves edit mode and restores the add button; otherwise the
        // screen closes.
        if (railListAdapter.editStatus) {
            railListAdapter.setEditStatus(false);
            setActionText(R.string.edit);
            mBtnAdd.setVisibility(View.VISIBLE);
            select_all.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Toolbar action toggles edit mode: on shows select-all and delete and hides add, off reverses
     * it; notifyDataSetChanged makes getView show or hide each row's checkbox.
     */
    private void onAction() {
        if (railListAdapter.editStatus) {
            railListAdapter.setEditStatus(false);
            setActionText(R.string.edit);
            mBtnAdd.setVisibility(View.VISIBLE);
            select_all.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
        } else {
            railListAdapter.setEditStatus(true);
            setActionText(R.string.cancel);
            mBtnAdd.setVisibility(View.GONE);
            select_all.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
        }
        railListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, so a fence added through the picker flow appears when the user
        // returns here.
        mHandler.sendEmptyMessage(MSG_GET_FENCE);
    }

    public void getFenceList() {
        // Selection and rows are cleared before the request, so the list is drawn empty while
        // loading and position keys start fresh.
        railListAdapter.getIsSelected().clear();
        railListAdapter.notifyDataSetChanged();
        railModels.clear();
        MncNetworkUtils.getBearFenceList(offset, limit, mDeviceInfo.deviceId,
                new MncNetworkUtils.ResponseListener() {
                    @Override
                    public <T> void onResponse(T response) {
                        try {
                            FenceListResponse res = (FenceListResponse) response;
                            // Success replaces the rows with res.data; a failed result or an
                            // exception still posts MSG_UPDATE_VIEW, so the cleared list is drawn
                            // as empty, and a failed result also shows the server message.
                            if (res.isSuccess()) {
                                railModels.clear();
                                railModels.addAll(res.data);
                                mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
                            } else {
                                mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
                                Toast.makeText(RailListActivity.this, res.message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
                            e.printStackTrace();
                        }
                    }

                    // A failed load shows the emptied list and the retry message.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mHandler.sendEmptyMessage(MSG_UPDATE_VIEW);
                        showRetry();
                    }
                });
    }

    //修改围栏状态
    private void switchFenceStatus(final RailModel model) {
        // Status is flipped before the request so switchBearFence receives the new value; every
        // response path flips it back, e.g. 0 is sent as 1 and the model returns to 0, so only the
        // reload after success shows the server's state.
        showLoading();
        model.switchStatus();
        MncNetworkUtils.switchBearFence(model.id, model.status, mDeviceInfo.deviceId,
                new MncNetworkUtils.ResponseListener() {
                    @Override
                    public <T> void onResponse(T response) {
                        hideLoading();
                        try {
                            BaseResponse res = (BaseResponse) response;
                            if (res.isSuccess()) {
                                // getFenceList clears railModels at once, so the model flipped
                                // back below is no longer in the list that the reload fills.
                                getFenceList();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        model.switchStatus();
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        model.switchStatus();
                        showRetry();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn_add:
                Bundle b = new Bundle();
                b.putSerializable(KEY_DEVICE_INFO, mDeviceInfo);
                // Opens the location picker for a new fence, passing on the DeviceInfo.
                UIUtils.startActivityForResult(REQUEST_CODE_ADD_FENCE, this,
                        RailSelectLocationActivity.class, b);
                break;
            case R.id.select_all:
                // Marks positions 0 to size-1 as checked; getView reads these, so every row shows
                // checked after the redraw.
                for (int i = 0; i < railModels.size(); i++) {
                    railListAdapter.getIsSelected().put(i, true);
                }
                railListAdapter.notifyDataSetChanged();
                break;
            case R.id.delete:
                StringBuilder sb = new StringBuilder();
                // Keys are row positions set by select-all or by taps in edit mode; values can be
                // false, so a non-empty map alone does not mean anything is checked.
                SparseBooleanArray selectedMap = railListAdapter.isSelected;
                int selectedCount = selectedMap.size();
                if (selectedCount >= 1) {
                    hasSelect = false;
                    for (int i = 0; i < selectedCount; i++) {
                        boolean checked = selectedMap.valueAt(i);
                        if (checked) {
                            hasSelect = true;
                            RailModel railModel = null;
                            // With one row, index 0 is read whatever the key is; otherwise the key
                            // is used as the row position in railModels.
                            if (railModels.size() == 1) {
                                railModel = railModels.get(0);
                            } else {
                                railModel = railModels.get(selectedMap
                                        .keyAt(i));
                            }
                            sb.append(String.valueOf(railModel.id)).append(",");
                        }
                    }
                    if (!hasSelect) {
                        hideLoading();
                        // Nothing checked: show a hint and send no request.
                        Toast.makeText(this, "请先选择围栏", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    Log.i("MNC", "sb===" + sb.toString());
                    // hasSelect guarantees at least one comma; the trailing one is dropped, so ids
                    // 3 and 7 build "3,7," and become "3,7".
                    String idsStr = sb.substring(0, sb.lastIndexOf(","));
                    MncNetworkUtils.delBearFence(idsStr, mDeviceInfo.deviceId,
                            new MncNetworkUtils.ResponseListener() {
                                @Override
                                public <T> void onResponse(T response) {
                                    try {
                                        BaseResponse res = (BaseResponse) response;
                                        if (res.isSuccess()) {
                                            // After a successful delete the list reloads and the
                                            // handler leaves edit mode. A network error shows the
                                            // retry message and the list is left unchanged.
                                            mHandler.sendEmptyMessage(MSG_GET_FENCE);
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
                break;
            case R.id.back:
                finish();
                break;
            case R.id.cancel:
                // Leaves edit mode and clears both the select-all flag and every position's check;
                // editStatus is false after the first call, so the edit label is always chosen
                // below.
                railListAdapter.setEditStatus(false);
                railListAdapter.setSelectAll(false);
                if (railListAdapter.editStatus) {
                    setActionText(R.string.cancel);
                } else {
                    setActionText(R.string.edit);

                }
                for (int i = 0; i < railModels.size(); i++) {
                    railListAdapter.getIsSelected().put(i, false);
                }
                railListAdapter.notifyDataSetChanged();
                mBtnAdd.setVisibility(View.VISIBLE);
                select_all.setVisibility(View.GONE);
                delete.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Adapter over the outer railModels list; it holds the edit flag and the per-position check
     * map that the activity reads and writes.
     */
    public class RailListAdapter extends BaseAdapter {
        public Context context;
        public SparseBooleanArray isSelected = null;
        /**
         * editStatus shows checkboxes and makes row taps toggle them; selectAll only sets a first
         * check state that the isSelected value overrides later in getView.
         */
        boolean editStatus = false;
        boolean selectAll = false;

        public RailListAdapter(Context context) {
            this.context = context;
            isSelected = new SparseBooleanArray();
            initData();
        }

        public void setEditStatus(boolean editStatus) {
            this.editStatus = editStatus;
        }

        public void setSelectAll(boolean selectAll) {
            this.selectAll = selectAll;
        }

        @Override
        public int getCount() {
            return railModels.size();
        }

        @Override
        public Object getItem(int position) {
            return railModels.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever the list reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            HoldView holdView;
            // A fresh row is inflated and its views cached in a HoldView tag, while recycled rows
            // reuse that tag; the address icon depends only on device type, so it is set once per
            // inflated row.
            if (convertView == null) {
                View view = LayoutInflater.from(RailListActivity.this).inflate(
                        R.layout.raillist_item, null);
                ImageView addressIcon = (ImageView) view
                        .findViewById(R.id.rail_address_icon);
                addressIcon.setImageResource(DeviceInfo.getLocateRes(mDeviceInfo.deviceType));
                holdView = new HoldView();
                holdView.addressName = (TextView) view
                        .findViewById(R.id.default_address);
                holdView.railNickName = (TextView) view
                        .findViewById(R.id.rail_nickname);
                holdView.railRadius = (TextView) view
                        .findViewById(R.id.rail_radius);
                holdView.railStatus = (ImageView) view
                        .findViewById(R.id.rail_switch);
                holdView.checkBox = (CheckBox) view
                        .findViewById(R.id.select);
                holdView.next = (RelativeLayout) view
                        .findViewById(R.id.next_layout);
                holdView.allLayout = (LinearLayout) view
                        .findViewById(R.id.all_layout);
                holdView.nextImg = (ImageView) view
                        .findViewById(R.id.next);
                convertView = view;
                convertView.setTag(holdView);
                // This listener is replaced below on every bind by one that switches this row's
                // fence.
                holdView.railStatus.setOnClickListener(RailListActivity.this);
            } else {
                holdView = (HoldView) convertView.getTag();
            }
            // Recycled views move between rows, so the tag is reset to the current position on
            // each bind.
            holdView.railStatus.setTag(position);

            final RailModel railModel = railModels.get(position);
            holdView.addressName.setText(railModel.locationName);
            holdView.railNickName.setText(railModel.defendName);
            holdView.railRadius.setText(String.valueOf(railModel.radius));
            final int status = railModel.status;
            final int id = railModel.id;

            if (selectAll) {
                holdView.checkBox.setChecked(true);
            } else {
                holdView.checkBox.setChecked(false);
            }

            if (editStatus) {
                holdView.checkBox.setVisibility(View.VISIBLE);
                holdView.nextImg.setVisibility(View.INVISIBLE);
            } else {
                holdView.checkBox.setVisibility(View.GONE);
                holdView.nextImg.setVisibility(View.VISIBLE);
            }

            // Status 0 shows the off switch; any other value shows the device type's on image.
            if (status == 0) {
                holdView.railStatus.setImageResource(R.drawable.switch_close);
            } else {
                holdView.railStatus.setImageResource(DeviceInfo.getSwitchOnRes(mDeviceInfo.deviceType));
            }
            boolean isCheck = false;
            int mapSize = isSelected.size();
            // Positions at or beyond the map's size read as unchecked: with keys 0 to 2, position
            // 4 gives false.
            if (mapSize > 0 && mapSize > position) {
                isCheck = isSelected.get(position);
            }
            holdView.checkBox.setChecked(isCheck);

            holdView.railStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchFenceStatus(railModel);
                }
            });

            // Captured so the row click toggles the checkbox of the row bound here.
            final CheckBox checkBox = holdView.checkBox;
            holdView.next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Outside edit mode a tap opens the detail screen with the DeviceInfo and the
                    // model under "rail_model"; in edit mode it flips the checkbox and stores the
                    // new state at this position.
                    if (!editStatus) {
                        RailModel railModel = railModels.get(position);
                        Bundle b = new Bundle();
                        b.putSerializable(KEY_DEVICE_INFO, mDeviceInfo);
                        b.putSerializable("rail_model", railModel);
                        UIUtils.startActivity(RailListActivity.this, RailDetailActivity.class, b);

                    } else {
                        Log.i(TAG, "checkBox.isChecked()====" + checkBox.isChecked() + " position====" + position);
                        if (checkBox.isChecked()) {
                            checkBox.setChecked(false);
                        } else {
                            checkBox.setChecked(true);
                        }
                        isSelected.put(position, checkBox.isChecked());
                    }
                }
            });
            return convertView;
        }

        public SparseBooleanArray getIsSelected() {
            return isSelected;
        }

        private void initData() {
            for (int i = 0; i < railModels.size(); i++) {
                isSelected.put(i, false);
            }
        }
    }

    /**
     * Views of one row, looked up once at inflation and kept as the row's tag.
     */
    class HoldView {
        LinearLayout allLayout;
        TextView railNickName, railRadius, addressName;
        RelativeLayout next;
        ImageView railStatus, nextImg;
        CheckBox checkBox;
    }

}
