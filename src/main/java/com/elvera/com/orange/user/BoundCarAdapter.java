/*
 * Shows a device's bound cars in a RecyclerView, followed by one footer row. getItemCount and
 * getItemViewType treat positions below the list size as car rows (type 0) and the last position
 * as the footer (type 1). onCreateViewHolder inflates the matching layout, and the holder looks up
 * only that layout's views. Tapping a car marks it as the single selection, which getCurrentItem
 * later returns to the host. The footer has a bind button handed to the registered listener, an
 * add-car link and a skip link that closes the hosting activity.
 */
package com.elvera.com.orange.user;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvera.com.R;
import com.elvera.com.orange.model.CarModelInfo;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.utils.UIUtils;

import java.util.List;

public class BoundCarAdapter extends RecyclerView.Adapter<BoundCarAdapter.CarModelViewHolder> {
    /**
     * Receives footer bind-button taps; it may stay null, in which case those taps do nothing.
     */
    private OnItemClickLitener mOnItemClickLitener;
    private List<CarModelInfo> mList;
    /**
     * Last car the user tapped; null until a row is tapped.
     */
    private CarModelInfo mCarModelInfo;
    private Activity mActivity;
    /**
     * Chooses the footer's background and link colour, and is forwarded to the add-car screen.
     */
    private int mDeviceType;
    private String deviceId;

    public BoundCarAdapter(List<CarModelInfo> list, Activity activity, int deviceType, String deviceId) {
        mList = list;
        mActivity = activity;
        mDeviceType = deviceType;
        this.deviceId = deviceId;
    }

    @Override
    public BoundCarAdapter.CarModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only produces 0 or 1, so one of the two cases always sets the holder.
        BoundCarAdapter.CarModelViewHolder holder = null;
        View view;
        switch (viewType) {
            case 0:
                view = View.inflate(parent.getContext(), R.layout.mycar_item, null);
                holder = new BoundCarAdapter.CarModelViewHolder(view, viewType);
                break;
            case 1:
                view = View.inflate(parent.getContext(), R.layout.mycar_list_foot, null);
                holder = new BoundCarAdapter.CarModelViewHolder(view, viewType);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BoundCarAdapter.CarModelViewHolder holder, final int position) {
        // Positions 0 to size-1 are cars and the extra last position is the footer; for example,
        // with 3 cars position 3 binds the footer.
        if (position < mList.size()) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick(position);
                }
            });

            CarModelInfo carModelInfo = mList.get(position);
            // A brand id of 0 labels the row as "other" and shows the type name; any other id
            // shows the carrier number.
            if (carModelInfo.carBrandId == 0) {
                holder.carType.setText(mActivity.getString(R.string.other));
                holder.carName.setText(carModelInfo.carTypeName);
            } else {
                holder.carType.setText(R.string.car);
                holder.carName.setText(carModelInfo.carrierNo);
            }
            holder.next.setVisibility(View.GONE);
            // The colour comes from the item itself, so the full rebind after a selection change
            // repaints the rows.
            holder.itemLayout.setBackgroundColor(mActivity.getResources().getColor(mList.get(position).backgroundColorRes()));
        } else {
            holder.bound.setBackgroundResource(DeviceInfo.getBackGroundRes(mDeviceType));
            // Device types without a case here keep the layout's default link colour.
            switch (mDeviceType) {
                case DeviceInfo.TYPE_CRAB:
                    holder.add.setTextColor(mActivity.getResources().getColor(R.color.device_red));
                    holder.skip.setTextColor(mActivity.getResources().getColor(R.color.device_red));
                    break;
                case DeviceInfo.TYPE_BEAR:
                    holder.add.setTextColor(mActivity.getResources().getColor(R.color.device_blue));
                    holder.skip.setTextColor(mActivity.getResources().getColor(R.color.device_blue));
                    break;
                case DeviceInfo.TYPE_OBD:
                    holder.add.setTextColor(mActivity.getResources().getColor(R.color.device_green));
                    holder.skip.setTextColor(mActivity.getResources().getColor(R.color.device_green));
                    break;
            }
            holder.bound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickLitener != null) {
                        mOnItemClickLitener.onItemClick();
                    }
                }
            });
            // setFlags replaces all paint flags with just underline, which is why anti-aliasing is
            // set again right after.
            holder.add.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.add.getPaint().setAntiAlias(true);
            holder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The add-car screen receives the same device type and id this adapter was
                    // built with.
                    Bundle bundle = new Bundle();
                    bundle.putInt("deviceType", mDeviceType);
                    bundle.putString("deviceId", deviceId);
                    UIUtils.startActivity(mActivity, AddCarActivity.class, bundle);
                }
            });
            holder.skip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            holder.skip.getPaint().setAntiAlias(true);
            holder.skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.finish();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer, so an empty list still shows the footer row.
        return mList.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < mList.size() ? 0 : 1;
    }

    /**
     * Stores the tapped car and clears isSelect on every other entry, so at most one is selected,
     * then rebinds the whole list so the colours refresh.
     */
    private void onItemClick(int position) {
        mCarModelInfo = mList.get(position);
        for (int i = 0; i < mList.size(); i++) {
            if (i == position) {
                mList.get(i).isSelect = true;
            } else {
                mList.get(i).isSelect = false;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the last tapped car, or null if none was tapped.
     */
    public CarModelInfo getCurrentItem() {
        return mCarModelInfo != null ? mCarModelInfo : null;
    }


    /**
     * Called without arguments when the footer bind button is tapped; the host reads the selection
     * through getCurrentItem.
     */
    public interface OnItemClickLitener {
        void onItemClick();
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    public class CarModelViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public TextView carType;
        public TextView carName;
        public RelativeLayout itemLayout;
        public ImageView next;
        public TextView bound;
        public TextView add;
        public TextView skip;


        /**
         * itemType must match the viewType used to inflate itemView; for a car row the footer
         * fields stay null, and the reverse.
         */
        public CarModelViewHolder(View itemView, int itemType) {
            super(itemView);
            this.itemView = itemView;
            switch (itemType) {
                case 0:
                    carType = (TextView) itemView.findViewById(R.id.mycar_type);
                    carName = (TextView) itemView.findViewById(R.id.mycar_name);
                    itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
                    next = (ImageView) itemView.findViewById(R.id.next);
                    break;

                case 1:
                    bound = (TextView) itemView.findViewById(R.id.btn_bound);
                    add = (TextView) itemView.findViewById(R.id.add_othercar);
                    skip = (TextView) itemView.findViewById(R.id.skip);
                    break;

            }
        }
    }
}
