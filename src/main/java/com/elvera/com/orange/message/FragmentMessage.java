/*
 * Message tab. Each time the fragment resumes, it requests the first page of up to 20 messages and
 * replaces the shared mMessages list with the answer. It then refreshes MessageAdapter, which
 * draws one row per entry. The empty view is shown whenever the list ends up empty, including
 * after an unsuccessful answer.
 */
package com.elvera.com.orange.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.elvera.com.R;
import com.elvera.com.orange.model.DeviceInfo;
import com.elvera.com.orange.model.MessageModel;
import com.elvera.com.orange.network.MncNetworkUtils;
import com.elvera.com.orange.network.model.MessageListResponse;
import com.elvera.com.orange.ui.common.BaseFragment;
import com.elvera.com.utils.DateTimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表：每条消息带其设备类型的图标、内容和时间
 */
public class FragmentMessage extends BaseFragment {
	/**
	 * Only offset 0 is ever requested, so at most PAGE_SIZE messages are shown.
	 */
	private static final int PAGE_SIZE = 20;
	/**
	 * Filled by the network callback and read by the adapter. Each change is followed by
	 * notifyDataSetChanged, so the adapter's count and items stay in step.
	 */
	private final List<MessageModel> mMessages = new ArrayList<MessageModel>();
	private MessageAdapter mAdapter;
	private View mEmptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_message, null);
		ListView listView = (ListView) root.findViewById(R.id.message_list);
		mEmptyView = root.findViewById(R.id.message_empty);
		mAdapter = new MessageAdapter();
		listView.setAdapter(mAdapter);
		return root;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Loading in onResume refreshes the list each time the fragment resumes, not only when it
		// is first created.
		getMessages();
	}

	private void getMessages() {
		showLoading();
		MncNetworkUtils.getMessageList(0, PAGE_SIZE, new MncNetworkUtils.ResponseListener() {
			@Override
			public <T> void onResponse(T response) {
				hideLoading();
				MessageListResponse res = (MessageListResponse) response;
				// Cleared before the success check, so an answer with isSuccess false or no
				// dataList empties the list and shows the empty view.
				mMessages.clear();
				if (res.isSuccess() && res.data != null && res.data.dataList != null) {
					mMessages.addAll(res.data.dataList);
				}
				mEmptyView.setVisibility(mMessages.isEmpty() ? View.VISIBLE : View.GONE);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				// On an error, the old messages stay listed and the empty view is left as it was.
				showRetry();
			}
		});
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessages.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
			}
			MessageModel model = mMessages.get(position);
			// 设备图标按消息的设备类型（0=未知）
			((ImageView) convertView.findViewById(R.id.icon)).setImageResource(DeviceInfo.getBackGroundRes(model.deviceType));
			((TextView) convertView.findViewById(R.id.content)).setText(model.content);
			((TextView) convertView.findViewById(R.id.time)).setText(
					DateTimeUtil.getCurFormattedDateTime(model.createTime, false));
			return convertView;
		}
	}
}
