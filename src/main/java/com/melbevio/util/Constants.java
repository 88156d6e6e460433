/*
 * Shared constants for the app: a file server URL prefix, integer codes for the tray entries, a
 * request code for the camera and video picker, relative directory paths for images, cache, temp
 * files and logs, and an audio sample rate.
 */
package com.melbevio.util;

public interface Constants {

	public static final String PrefixServer = "http://files.upload-host.example/im_uploadFiles";
	
	/**
	 * 托盘图片
	 */
	public static final int BOX_FILE = 1001;
	/**
	 * The tray codes run in sequence from 1001 to 1008, so each entry has its own value.
	 */
	public static final int BOX_PICTURE = 1002;
	public static final int BOX_CAMERA = 1003;
	public static final int BOX_SHOOT = 1004;
	public static final int BOX_TALKBACK = 1005;
	public static final int BOX_PHONE = 1006;
	public static final int BOX_VIDEO_TALK = 1007;
	public static final int BOX_LOCATION = 1008;

	/**
	 * 照相和摄像的requestCode
	 */
	public static final int CAMERA_VIDEOPICKER = 8198;
	
	//=====================================
	public static final String IMG_CACHE_DIR = "/jkkdkf/images/";
	/**
	 * Each directory string starts and ends with a slash, so it can be appended to a root path
	 * without adding a separator.
	 */
	public static final String CACHE_DIR = "/jkkdkf/cache/";
	public static final String TEMP_DIR = "/jkkdkf/temp/";
	public static final String LOG_DIR = "/jkkdkf/logs/";
	// ---------------------------------------------------------------------
	public static final int SAMPLERATE = 22050;// 音频采样率
}
