/*
 * A video preview tile inflated from widget_video_view: a thumbnail image, a play button and a
 * description line, with a setter for each and the thumbnail also exposed directly.
 */
package com.melbevio.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.R;

public class VideoView extends LinearLayout {

	public CustomImageView widget_image_view;
	private ImageButton ibtn_video_view;
	private TextView tv_video_desc;

	/**
	 * Skips inflation, so every child field stays null and the methods below need the two-argument
	 * constructor.
	 */
	public VideoView(Context context) {
		super(context);
	}

	public VideoView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_video_view, this);

		widget_image_view = (CustomImageView) findViewById(R.id.widget_image_view);
		ibtn_video_view = (ImageButton) findViewById(R.id.ibtn_video_view);
		tv_video_desc = (TextView) findViewById(R.id.tv_video_desc);
	}


	public void setVideoDescription(final String desc) {
		tv_video_desc.setText(desc);
	}
	
	public ImageView getImageView() {
		return widget_image_view;
	}
	
	/**
	 * Only the button receives this listener; the thumbnail and description get none from here.
	 */
	public void setVideoClickListner(final View.OnClickListener listener) {
		ibtn_video_view.setOnClickListener(listener);
	}

	public void setBitmap(final Bitmap bitmap) {
		widget_image_view.setImageBitmap(bitmap);
	}
}
