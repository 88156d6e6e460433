package com.melbevio;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbevio.vo.CSStaff;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over CSStaff rows; its item list is created here and never replaced.
 */
public class ServiceStaffAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inFlater;
	protected List<CSStaff> infoItems;

	public ServiceStaffAdapter(Context context) {
		this.context = context;
		inFlater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infoItems = new ArrayList<CSStaff>();
	}

	public void clearData() {
		infoItems.clear();
		notifyDataSetChanged();
	}

	/**
	 * The first non-empty load appends everything. Later loads only copy status onto items with
	 * the same im_number. Numbers not yet listed are ignored, and items missing from the new data
	 * keep their old status.
	 */
	public void setData(List<CSStaff> datas) {
		if (infoItems != null && infoItems.size() > 0 && datas != null && datas.size() > 0) {
			for (int i = 0; i < infoItems.size(); i++) {
				CSStaff oneStaff = infoItems.get(i);
				for (int j = 0; j < datas.size(); j++) {
					CSStaff twoStaff = datas.get(j);
					if (oneStaff.im_number.equals(twoStaff.im_number)) {
						oneStaff.status = twoStaff.status;
						break;
					}
				}
			}
		} else if (datas != null) {
			infoItems.addAll(datas);
		}
		
		notifyDataSetChanged();
	}

	/**
	 * Same im_number matching, for unread counts; it notifies only when both lists have items.
	 */
	public void updateUnRead(List<CSStaff> datas) {
		if (infoItems != null && infoItems.size() > 0 && datas != null && datas.size() > 0) {
			for (int i = 0; i < infoItems.size(); i++) {
				CSStaff oneStaff = infoItems.get(i);
				for (int j = 0; j < datas.size(); j++) {
					CSStaff twoStaff = datas.get(j);
					if (oneStaff.im_number.equals(twoStaff.im_number)) {
						oneStaff.unread = twoStaff.unread;
						break;
					}
				}
			}
			notifyDataSetChanged();
		}
	}

	public void addData(CSStaff data) {
		if (this.infoItems != null) {
			this.infoItems.add(data);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return infoItems.size();
	}

	@Override
	public Object getItem(int position) {
		return infoItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 1 is online, 0 is offline, any other value the third text.
	 */
	private String getStatusDesc(int status) {
		if (status == 1) {
			return "在线";
		
		} else if (status==0){
			return "不在线";
		} else{
			return "不存在";
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so both branches set every icon, text, colour and visibility each time.
		if (convertView == null) {
			convertView = inFlater.inflate(R.layout.service_staff_list_item, null);
		}
		CSStaff item = infoItems.get(position);

		ImageView iv_head_img = (ImageView) convertView.findViewById(R.id.iv_head_img);
        TextView tv_username = (TextView) convertView.findViewById(R.id.tv_username);
        TextView tv_state = (TextView) convertView.findViewById(R.id.tv_state);
        TextView tv_unread_msg = (TextView) convertView.findViewById(R.id.tv_unread_msg);

		// CHAT_ZB rows ignore name and status and show fixed text.
		if (item.chatType == CSStaff.CHAT_ZB) {
			iv_head_img.setImageResource(R.drawable.icon_cstaff_online);
			tv_username.setText("客服直播");
			tv_username.setTextColor(Color.parseColor("#4d8937"));
			tv_state.setText("每周二 10:00-11:00");
			tv_state.setTextColor(Color.parseColor("#f9d441"));
		} else {
			tv_username.setText(item.getAccountName());
			if (item.status == 1) {
				iv_head_img.setImageResource(R.drawable.icon_cstaff_online);
				tv_username.setTextColor(Color.parseColor("#4d8937"));
				tv_state.setTextColor(Color.parseColor("#4d8937"));
			} else {
				iv_head_img.setImageResource(R.drawable.icon_cstaff_offline);
				tv_state.setTextColor(Color.parseColor("#808080"));
				tv_username.setTextColor(Color.parseColor("#808080"));
			}
			tv_state.setText(getStatusDesc(item.status));
		}

		if(item.unread > 0){
            tv_unread_msg.setText(item.unread+"");
            tv_unread_msg.setVisibility(View.VISIBLE);
        }else{
            tv_unread_msg.setVisibility(View.INVISIBLE);
        }
        return convertView;
	}

	public int dipToPx(int dip) {
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		// Adding 0.5 rounds to the nearest pixel, e.g. 3 dip at density 1.5 gives 4.5 + 0.5 = 5.
		int px = (int) (dip * displayMetrics.density + 0.5f);
		return px;
	}

}
