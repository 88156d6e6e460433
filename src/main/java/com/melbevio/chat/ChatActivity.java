/*
 * Shows one conversation with the staff member passed in the intent under account. It reads
 * messages from the local IM database and sends text through the IM manager. refresh reloads the
 * list on create, after each successful send and whenever an update_chat_list broadcast arrives,
 * and every reload also resets that member's unread count. The static instance points at this
 * screen only between onResume and onPause, so other code can tell whether the conversation is in
 * front.
 */
package com.melbevio.chat;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinahotline.bean.ChatInfo;
import com.chinahotline.bean.MessageInfo;
import com.chinahotline.db.ImDBManager;
import com.chinahotline.im.ImManager;
import com.chinahotline.mediastream.Log;
import com.melbevio.R;
import com.melbevio.util.GeneralUtils;
import com.melbevio.vo.CSStaff;
import com.melbevio.widget.MessageView;

import org.jivesoftware.smack.packet.Packet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 单聊：与一位客服的对话
 *
 */
public class ChatActivity extends Activity {

	private static ChatActivity instance;

	private CSStaff staff;
	private ImDBManager dbManager;
	private ImManager imManager;
	private EditText et_msg;
	private ChatAdapter adapter;
	private BroadcastReceiver receiver;

	/**
	 * The activity while it is in front, null otherwise.
	 */
	public static ChatActivity instance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		staff = (CSStaff) getIntent().getSerializableExtra("account");
		// Without a staff member there is nothing to show, so the activity closes before any view,
		// manager or receiver is set up; onDestroy then finds receiver null and skips
		// unregistering it.
		if (staff == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_chat);
		dbManager = ImDBManager.instance(this);
		imManager = ImManager.instance(this);

		((TextView) findViewById(R.id.tv_title)).setText(staff.getAccountName());
		findViewById(R.id.btn_return).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new ChatAdapter();
		((ListView) findViewById(R.id.lv_chat_msgs)).setAdapter(adapter);
		et_msg = (EditText) findViewById(R.id.et_msg);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});

		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				refresh();
			}
		};
		// The receiver is registered only after the adapter exists, because its refresh writes
		// into the adapter.
		registerReceiver(receiver, new IntentFilter("update_chat_list"));
		refresh();
	}

	@Override
	protected void onResume() {
		super.onResume();
		instance = this;
	}

	@Override
	protected void onPause() {
		// Cleared only if it still names this activity, so a second conversation that has already
		// resumed keeps its entry.
		if (instance == this) {
			instance = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/** Reloads the conversation; the member's unread count stays 0 while it is open. */
	private void refresh() {
		dbManager.clearMemberUnread(staff.im_number);
		// setData copies the elements into the adapter's own list, so later changes to the
		// returned list do not reach the view.
		adapter.setData(dbManager.getSingleChatInfoList(staff.im_number));
	}

	private void sendText() {
		String text = et_msg.getText().toString().trim();
		// Input made only of whitespace trims to empty and sends nothing.
		if (text.length() == 0) {
			return;
		}
		MessageInfo msgInfo = new MessageInfo();
		// Packet.nextID gives the message a fresh Smack packet id, which serves as its message id.
		msgInfo.setMsgId(Packet.nextID());
		msgInfo.setMsgContent(text);
		msgInfo.setMsgFileType("text");
		// On failure the typed text stays in the box so it can be sent again; only a log line
		// records the failure.
		if (imManager.sendChatMsg(staff.im_number, msgInfo)) {
			et_msg.setText("");
			refresh();
		} else {
			Log.e("ChatActivity-send failed: IM offline");
		}
	}

	private class ChatAdapter extends BaseAdapter {

		private final List<ChatInfo> items = new ArrayList<ChatInfo>();

		void setData(List<ChatInfo> data) {
			items.clear();
			items.addAll(data);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MessageView view = (MessageView) convertView;
			if (view == null) {
				view = (MessageView) LayoutInflater.from(ChatActivity.this).inflate(R.layout.item_chat_msg, parent, false);
			}
			ChatInfo chat = items.get(position);
			// A stored message without a file type is drawn as text.
			String type = chat.getMsgFileType() == null ? "text" : chat.getMsgFileType();
			// Sent messages sit on the right and received ones on the left.
			view.setDisplayDirection(chat.isSend() ? MessageView.DIRECTION_RIGHT : MessageView.DIRECTION_LEFT);
			view.setMessageType("private_chat", type);
			if ("image".equals(type)) {
				try {
					// For images the stored file url is read as a local file path; an IOException
					// is only logged.
					view.getCustomImageView().setImageBitmap(GeneralUtils.revitionImageSize(chat.getMsgFileUrl()));
				} catch (IOException e) {
					Log.e("ChatActivity-image", e);
				}
			} else if ("video".equals(type)) {
				view.getVideoView().setBitmap(VideoManager.getInstance(ChatActivity.this).getVideoThumbnail(chat.getMsgFileUrl()));
			} else {
				view.setMessageText(chat.getMsgContent());
			}
			return view;
		}
	}
}
