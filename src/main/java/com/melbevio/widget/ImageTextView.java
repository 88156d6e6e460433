/*
 * A compound view that inflates an image and a text from widget_image_text into itself and lets
 * callers set both at once.
 */
package com.melbevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbevio.R;

public class ImageTextView extends LinearLayout {

	private ImageView iv_widget_image;
	private TextView tv_widget_text;

	/**
	 * Only the attribute constructor inflates and binds the children. With this one both fields
	 * stay null, so setContent and getImageView need the view to be built from XML.
	 */
	public ImageTextView(Context context) {
		super(context);
	}

	public ImageTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.widget_image_text, this);

		initViews();
	}

	private void initViews() {
		iv_widget_image = (ImageView) findViewById(R.id.iv_widget_image);
		tv_widget_text = (TextView) findViewById(R.id.tv_widget_text);
	}


	public void setContent(final int resId,final String text) {
		iv_widget_image.setImageResource(resId);
		tv_widget_text.setText(text);
	}

	public ImageView getImageView() {
		return iv_widget_image;
	}

}
