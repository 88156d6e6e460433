/*
 * Carries one media entry's id, thumbnail path, full path, video thumbnail bitmap and added date,
 * and can decode the full file at mediaPath into a Bitmap on request.
 */
package com.melbevio.vo;

import android.content.Context;
import android.graphics.Bitmap;

import com.chinahotline.mediastream.Log;
import com.melbevio.util.GeneralUtils;

import java.io.IOException;

public class MediaItem {

	private String mediaId;
	private String imageThumbPath;
	private String mediaPath;
	private Bitmap videoThumbBitmap;
	/**
	 * Kept as the text passed to setDateAdded, never parsed.
	 */
	private String dateAdded;

	public String getMediaId() {
		return mediaId;
	}
	public void setMediaId(String mediaId) {
		this.mediaId = mediaId;
	}
	public String getImageThumbPath() {
		return imageThumbPath;
	}
	public void setImageThumbPath(String imageThumbPath) {
		this.imageThumbPath = imageThumbPath;
	}
	public String getMediaPath() {
		return mediaPath;
	}
	public void setMediaPath(String mediaPath) {
		this.mediaPath = mediaPath;
	}
	public Bitmap getVideoThumbBitmap() {
		return videoThumbBitmap;
	}
	public void setVideoThumbBitmap(Bitmap videoThumbBitmap) {
		this.videoThumbBitmap = videoThumbBitmap;
	}
	public String getDateAdded() {
		return dateAdded;
	}
	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}
	
	/**
	 * Logs mediaPath, then lets GeneralUtils.revitionImageSize load the file. An IOException is
	 * printed and swallowed, so the caller gets null and must check for it. Each call decodes
	 * again, and the result is not stored in videoThumbBitmap or anywhere else.
	 */
	public Bitmap getMediaPathBitmap(Context context) {
		Bitmap mediaPathBitmap = null;
		Log.i("mediaPath = " + mediaPath);
		try {
			mediaPathBitmap = GeneralUtils.revitionImageSize(mediaPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mediaPathBitmap;
	}
	
	@Override
	public String toString() {
		return "MediaItem [mediaId=" + mediaId + ", imageThumbPath="
				+ imageThumbPath + ", mediaPath=" + mediaPath
				+ ", videoThumbBitmap=" + videoThumbBitmap + ", dateAdded="
				+ dateAdded + "]";
	}


}
