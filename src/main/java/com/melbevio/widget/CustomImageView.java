package com.melbevio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The image of a message: a picture or a video's thumbnail.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context) {
		super(context);
	}

	/**
	 * The AttributeSet constructor lets layouts inflate this view from XML.
	 */
	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
