/*
 * An ImageView that plays and stops a frame animation held as its drawable.
 */
package com.melbevio.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 音频视图控件
 */
public class AudioImageView extends ImageView {
	
	private AnimationDrawable mAnimationDrawable;
	
	public AudioImageView(Context context){
		super(context);	
	}

	public AudioImageView(Context context,AttributeSet attrs){
		super(context, attrs);
	}

	public void setAnimResource(int resource) {
		setImageResource(resource);
	}
	
	/**
	 * The drawable must already be an AnimationDrawable, for example set through setAnimResource,
	 * or the cast throws ClassCastException; it is cached after the first read.
	 */
	public void startAnimation() {
		if(mAnimationDrawable == null) {
			mAnimationDrawable = (AnimationDrawable)getDrawable();
		}
		mAnimationDrawable.start();	
	}
	
	public void stopAnimation() {
		if(mAnimationDrawable != null) {
			mAnimationDrawable.stop();
			mAnimationDrawable.selectDrawable(2);
			// Cleared so the next start reads the drawable again and picks up any newly set
			// resource.
			mAnimationDrawable = null;
		}
	}
}
