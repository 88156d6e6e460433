/*
 * Renders one chat message as either a left or a right bubble: the inflated layout holds two
 * mirrored sets of views, and setDisplayDirection shows one set, hides the other and records
 * mDirection. Every other setter and getter reads mDirection to choose its set, so
 * setDisplayDirection must run first, before setMessageType, setMemberName or getAudioImageView;
 * until then they act on the left set, the default. setMessageType then decides which content
 * views in that set are visible, and the remaining setters fill in text, timing and call details.
 */
package com.melbevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbevio.R;

public class MessageView extends LinearLayout {

	/**
	 * Any value other than DIRECTION_LEFT is treated as right, both when choosing visibility and
	 * in every later branch.
	 */
	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private RelativeLayout rl_left_msg_view;
	private ImageView iv_left_member_icon;
	private TextView tv_left_member_name;
	private TextView tv_left_msg_text;
	private AudioImageView widget_left_audio_view;
	private CustomImageView widget_left_image_view;
	private VideoView widget_left_video_view;
	private TextView tv_left_msg_duration;
	private ImageTextView widget_left_call_view;

	private RelativeLayout rl_right_msg_view;
	private ImageView iv_right_member_icon;
	private TextView tv_right_member_name;
	private TextView tv_right_msg_text;
	private AudioImageView widget_right_audio_view;
	private CustomImageView widget_right_image_view;
	private VideoView widget_right_video_view;
	private TextView tv_right_msg_duration;
	private ImageTextView widget_right_call_view;

	/**
	 * Starts as left, so calls made before setDisplayDirection fill the left views whatever the
	 * layout currently shows.
	 */
	private int mDirection = DIRECTION_LEFT;

	/**
	 * Does not inflate widget_message, so every view field stays null and all methods below need
	 * the attribute constructor.
	 */
	public MessageView(Context context) {
		super(context);
	}

	public MessageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_message, this);
		initViews();
	}

	/**
	 * Looks up both mirrored sets once; the fields keep these references for the view's life, and
	 * the getters hand them out directly.
	 */
	private void initViews() {
		rl_left_msg_view = (RelativeLayout) findViewById(R.id.rl_left_msg_view);
		iv_left_member_icon = (ImageView) findViewById(R.id.iv_left_member_icon);
		tv_left_member_name = (TextView) findViewById(R.id.tv_left_member_name);
		tv_left_msg_text = (TextView) findViewById(R.id.tv_left_msg_text);
		widget_left_audio_view = (AudioImageView) findViewById(R.id.widget_left_audio_view);
		tv_left_msg_duration = (TextView) findViewById(R.id.tv_left_msg_duration);
		widget_left_image_view = (CustomImageView) findViewById(R.id.widget_left_image_view);
		widget_left_video_view = (VideoView) findViewById(R.id.widget_left_video_view);
		widget_left_call_view = (ImageTextView) findViewById(R.id.widget_left_call_view);

		rl_right_msg_view = (RelativeLayout) findViewById(R.id.rl_right_msg_view);
		iv_right_member_icon = (ImageView) findViewById(R.id.iv_right_member_icon);
		tv_right_member_name = (TextView) findViewById(R.id.tv_right_member_name);
		tv_right_msg_text = (TextView) findViewById(R.id.tv_right_msg_text);
		widget_right_audio_view = (AudioImageView) findViewById(R.id.widget_right_audio_view);
		tv_right_msg_duration = (TextView) findViewById(R.id.tv_right_msg_duration);
		widget_right_image_view = (CustomImageView) findViewById(R.id.widget_right_image_view);
		widget_right_video_view = (VideoView) findViewById(R.id.widget_right_video_view);
		widget_right_call_view = (ImageTextView) findViewById(R.id.widget_right_call_view);

	}

	/**
	 * GONE, not INVISIBLE, so the hidden bubble takes no space in the LinearLayout.
	 */
	public void setDisplayDirection(final int direction) {
		if(direction == DIRECTION_LEFT) {
			rl_left_msg_view.setVisibility(View.VISIBLE);
			rl_right_msg_view.setVisibility(View.GONE);
		} else {
			rl_left_msg_view.setVisibility(View.GONE);
			rl_right_msg_view.setVisibility(View.VISIBLE);
		}
		mDirection = direction;
	}

	/**
	 * Both arguments must be non-null because equals is called on them. A msgThread of
	 * "private_chat" hides the sender name, and any other thread shows it. Each known type shows
	 * its content views and hides the rest: "sound" shows the audio view plus the duration text,
	 * and "image" or "picture" shows only the image view. An unrecognised type changes no content
	 * view, so whatever an earlier call left visible stays. The member icon is shown in every
	 * case.
	 */
	public void setMessageType(final String msgThread,final String msgType) {
		if(mDirection == DIRECTION_LEFT) {
			iv_left_member_icon.setVisibility(View.VISIBLE);

			if(msgThread.equals("private_chat")) {
				tv_left_member_name.setVisibility(View.GONE);
			} else {
				tv_left_member_name.setVisibility(View.VISIBLE);
			}

			// "text" and "message" are handled alike. The call view is hidden in every branch and
			// is never made visible by this method.
			if(msgType.equals("text") || msgType.equals("message")) {
				tv_left_msg_text.setVisibility(View.VISIBLE);
				widget_left_audio_view.setVisibility(View.GONE);
				tv_left_msg_duration.setVisibility(View.GONE);
				widget_left_image_view.setVisibility(View.GONE);
				widget_left_video_view.setVisibility(View.GONE);
				widget_left_call_view.setVisibility(View.GONE);
			} else if(msgType.equals("sound")) {
				tv_left_msg_text.setVisibility(View.GONE);
				widget_left_audio_view.setVisibility(View.VISIBLE);
				tv_left_msg_duration.setVisibility(View.VISIBLE);
				widget_left_image_view.setVisibility(View.GONE);
				widget_left_video_view.setVisibility(View.GONE);
				widget_left_call_view.setVisibility(View.GONE);
			} else if(msgType.equals("image") || msgType.equals("picture")) {
				tv_left_msg_text.setVisibility(View.GONE);
				widget_left_audio_view.setVisibility(View.GONE);
				tv_left_msg_duration.setVisibility(View.GONE);
				widget_left_image_view.setVisibility(View.VISIBLE);
				widget_left_video_view.setVisibility(View.GONE);
				widget_left_call_view.setVisibility(View.GONE);
			} else if(msgType.equals("video")) {
				tv_left_msg_text.setVisibility(View.GONE);
				widget_left_audio_view.setVisibility(View.GONE);
				tv_left_msg_duration.setVisibility(View.GONE);
				widget_left_image_view.setVisibility(View.GONE);
				widget_left_video_view.setVisibility(View.VISIBLE);
				widget_left_call_view.setVisibility(View.GONE);
			} else if(msgType.equals("file")) {
				tv_left_msg_text.setVisibility(View.VISIBLE);
				widget_left_audio_view.setVisibility(View.GONE);
				tv_left_msg_duration.setVisibility(View.GONE);
				widget_left_image_view.setVisibility(View.GONE);
				widget_left_video_view.setVisibility(View.GONE);
				widget_left_call_view.setVisibility(View.GONE);
			}
		} else {

			// Mirrors the left branch view for view; any change to one branch needs the same
			// change here.
			iv_right_member_icon.setVisibility(View.VISIBLE);
			if(msgThread.equals("private_chat")) {
				tv_right_member_name.setVisibility(View.GONE);
			} else {
				tv_right_member_name.setVisibility(View.VISIBLE);
			}

			if(msgType.equals("text") || msgType.equals("message")) {
				tv_right_msg_text.setVisibility(View.VISIBLE);
				widget_right_audio_view.setVisibility(View.GONE);
				tv_right_msg_duration.setVisibility(View.GONE);
				widget_right_image_view.setVisibility(View.GONE);
				widget_right_video_view.setVisibility(View.GONE);
				widget_right_call_view.setVisibility(View.GONE);
			} else if(msgType.equals("sound")) {
				tv_right_msg_text.setVisibility(View.GONE);
				widget_right_audio_view.setVisibility(View.VISIBLE);
				tv_right_msg_duration.setVisibility(View.VISIBLE);
				widget_right_image_view.setVisibility(View.GONE);
				widget_right_video_view.setVisibility(View.GONE);
				widget_right_call_view.setVisibility(View.GONE);
			} else if(msgType.equals("image") || msgType.equals("picture")) {
				tv_right_msg_text.setVisibility(View.GONE);
				widget_right_audio_view.setVisibility(View.GONE);
				tv_right_msg_duration.setVisibility(View.GONE);
				widget_right_image_view.setVisibility(View.VISIBLE);
				widget_right_video_view.setVisibility(View.GONE);
				widget_right_call_view.setVisibility(View.GONE);
			} else if(msgType.equals("video")) {
				tv_right_msg_text.setVisibility(View.GONE);
				widget_right_audio_view.setVisibility(View.GONE);
				tv_right_msg_duration.setVisibility(View.GONE);
				widget_right_image_view.setVisibility(View.GONE);
				widget_right_video_view.setVisibility(View.VISIBLE);
				widget_right_call_view.setVisibility(View.GONE);
			} else if(msgType.equals("file")) {
				tv_right_msg_text.setVisibility(View.VISIBLE);
				widget_right_audio_view.setVisibility(View.GONE);
				tv_right_msg_duration.setVisibility(View.GONE);
				widget_right_image_view.setVisibility(View.GONE);
				widget_right_video_view.setVisibility(View.GONE);
				widget_right_call_view.setVisibility(View.GONE);
			}
		}
	}

	public void setMemberName(final String name) {
		if(mDirection == DIRECTION_LEFT) {
			tv_left_member_name.setText(name);
		} else {
			tv_right_member_name.setText(name);
		}
	}

	public void setMessageText(final String msgText) {
		if(mDirection == DIRECTION_LEFT) {
			tv_left_msg_text.setText(msgText);
		} else {
			tv_right_msg_text.setText(msgText);
		}
	}

	/**
	 * Writes into the duration view despite the name. That view is visible only after
	 * setMessageType with "sound", so for other types the value is stored but not shown.
	 */
	public void setMsgTimeStamp(final String msgTimeStamp) {
		if(mDirection == DIRECTION_LEFT) {
			tv_left_msg_duration.setText(msgTimeStamp);
		} else {
			tv_right_msg_duration.setText(msgTimeStamp);
		}
	}

	/**
	 * Returns the view for the current direction even when setMessageType has hidden it, so
	 * callers get a GONE view for non-sound messages.
	 */
	public AudioImageView getAudioImageView() {
		if(mDirection == DIRECTION_LEFT) {
			return widget_left_audio_view;
		} else {
			return widget_right_audio_view;
		}
	}

	public CustomImageView getCustomImageView() {
		if(mDirection == DIRECTION_LEFT) {
			return widget_left_image_view;
		} else {
			return widget_right_image_view;
		}
	}

	public VideoView getVideoView() {
		if(mDirection == DIRECTION_LEFT) {
			return widget_left_video_view;
		} else {
			return widget_right_video_view;
		}
	}
	
	/**
	 * A callType of "VoiceCall" picks the voice icon, and any other value, including an unknown
	 * string, picks the video icon. callType must not be null; callDur is shown as given.
	 */
	public void setCallViewContent(final String callType,final String callDur) {
		int imageId =0;
		if(callType.equals("VoiceCall")) {
			imageId = R.drawable.ic_msg_voice_call;
		} else {
			imageId = R.drawable.ic_msg_video_call;
		}
		if(mDirection == DIRECTION_LEFT) {
			widget_left_call_view.setContent(imageId, callDur);
		} else {
			widget_right_call_view.setContent(imageId, callDur);
		}
	}
	
	/**
	 * setMessageType hides this view for every type, so a caller showing a call record must make
	 * it visible itself, e.g. getCallView().setVisibility(View.VISIBLE).
	 */
	public ImageTextView getCallView() {
		if(mDirection == DIRECTION_LEFT) {
			return widget_left_call_view;
		} else {
			return widget_right_call_view;
		}
	}

}
