/*
 * Binds a list of CarModelInfo to rows of mycar_item, each showing a type label and a name;
 * tapping a row opens SetCarInfoActivity with that car under the key "carInfo". The list is stored
 * as passed in, not copied, and read by position both on bind and on click.
 */
package com.elvera.com.orange.user;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvera.com.R;
import com.elvera.com.orange.model.CarModelInfo;
import com.elvera.com.utils.UIUtils;

import java.util.List;

public class MyCarAdapter extends RecyclerView.Adapter<MyCarAdapter.CarModelViewHolder> {
	private List<CarModelInfo> mList;
	private Activity mActivity;
	private CarModelInfo mCarModelInfo;
	public MyCarAdapter(List<CarModelInfo> list, Activity activity) {
		this.mList = list;
		this.mActivity = activity;
	}

	@Override
	public CarModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the root's layout params from the XML are not applied.
		View view = View.inflate(parent.getContext(), R.layout.mycar_item, null);
        return new CarModelViewHolder(view);
	}

	@Override
	public void onBindViewHolder(CarModelViewHolder holder, final int position) {
		// A new listener is set on every bind, replacing the one the recycled row carried for its
		// previous position.
		holder.itemView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onItemClick(position);
			}
		});
    	CarModelInfo carModelInfo = mList.get(position);
    	// Brand id 0 is labelled with the "other" string and named by its car type name, while any
    	// other id is labelled with the "car" string and named by its carrier number.
    	if (carModelInfo.carBrandId == 0) {
    		holder.carType.setText(mActivity.getString(R.string.other));
    		holder.carName.setText(carModelInfo.carTypeName);
    	} else {
    		holder.carType.setText(mActivity.getString(R.string.car));
    		holder.carName.setText(carModelInfo.carrierNo);
    	}
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}
	
	public class CarModelViewHolder extends RecyclerView.ViewHolder {
		/**
		 * Holds the same view that the superclass constructor receives.
		 */
		public View itemView;
		public TextView carType;
		public TextView carName;

		public CarModelViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			carType = (TextView) itemView.findViewById(R.id.mycar_type);
			carName = (TextView) itemView.findViewById(R.id.mycar_name);
		}
	}
	
	private void onItemClick(int position) {
    	mCarModelInfo = mList.get(position);
        Bundle bundle = new Bundle();  
        // putSerializable requires CarModelInfo to be Serializable, and the car reaches the next
        // screen as a serialized copy rather than as this list's object.
        bundle.putSerializable("carInfo", mCarModelInfo);
        UIUtils.startActivity(mActivity, SetCarInfoActivity.class, bundle);
	}
}
