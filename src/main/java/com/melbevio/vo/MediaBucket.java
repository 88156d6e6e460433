package com.melbevio.vo;

import java.util.List;

/**
 * One media folder: its name, how many items it holds and the items.
 */
public class MediaBucket {

	/**
	 * count is set on its own and is not kept in step with mediaItemList, which starts null.
	 */
	public int count = 0;
	public List<MediaItem> mediaItemList;
	private String bucketName;

	public String getBucketName() {
		return bucketName;
	}

	public void setBucketName(String bucketName) {
		this.bucketName = bucketName;
	}

	public List<MediaItem> getMediaItemList() {
		return mediaItemList;
	}
}
