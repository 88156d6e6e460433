/*
 * Reads every video in external media storage and groups the videos into album buckets, loading a
 * micro thumbnail bitmap for each one. getVideoBucketList queries the MediaStore and files each
 * row into a MediaBucket keyed by bucket id. A bucket and its item list are created the first time
 * its id appears. The buckets come back as a list, or null when the query finds no rows. One
 * thumbnail method works through the ContentResolver by video id; the other works from a file path
 * and also scales its result to 160 by 200.
 */
package com.melbevio.chat;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.melbevio.vo.MediaBucket;
import com.melbevio.vo.MediaItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @Description: 视频
 *
 */
public class VideoManager {
	
	public static VideoManager mInstance = null;
	private ContentResolver mContentResolver;
	
	private VideoManager(Context context) {
		mContentResolver = context.getContentResolver();
	}
	
	/**
	 * Lazily creates the shared instance with the first caller's ContentResolver; later context
	 * arguments are ignored.
	 */
	public static VideoManager getInstance(Context context) {
		if(mInstance == null) {
			mInstance = new VideoManager(context);
		}
		return mInstance;
	}
	/**
	 * 获取所用的视频媒体文件的相册信息
	 * @return List<MediaBucket> 相册分类列表
	 */
	public List<MediaBucket> getVideoBucketList() {
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither = false; // 不使用抖动处理
		
		// bucket列表
		HashMap<String, MediaBucket> bucketList = new HashMap<String, MediaBucket>();
		
		String[] projection = {
			MediaStore.Video.Media._ID, // video id
			MediaStore.Video.Media.BUCKET_ID, // bucket id
			MediaStore.Video.Media.DATA, // 文件路径
			MediaStore.Video.Media.DISPLAY_NAME, // 文件名称
			MediaStore.Video.Media.SIZE, // 文件所占存储空间
			MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
			MediaStore.Video.Media.DATE_ADDED, };
		
		Cursor cursor = mContentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, 
				null, null, null);// 不加筛选条件, 获取所有视频
		
		// With no rows, the method closes the cursor and returns null rather than an empty list,
		// so callers must check for null.
		if(cursor.moveToFirst()) {
			int photoIDIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID);
			int photoPathIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
			int bucketDisplayNameIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
			int bucketIdIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID);
			int dateAddedIndex = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED);
			
			
			do {
				String _id = cursor.getString(photoIDIndex);
				String path = cursor.getString(photoPathIndex);
				String bucketName = cursor.getString(bucketDisplayNameIndex);
				String bucketId = cursor.getString(bucketIdIndex);
				String dateAdded = cursor.getString(dateAddedIndex);
				
				// The bucket id is the grouping key, and the first row of a bucket supplies its
				// display name. count rises by one per video: three rows with the same id give one
				// bucket with count 3 and three items.
				MediaBucket mediaBucket = bucketList.get(bucketId);
				if(mediaBucket == null) {
					mediaBucket = new MediaBucket();
					bucketList.put(bucketId, mediaBucket);
					// 初始化MediaItem列表
					mediaBucket.mediaItemList = new ArrayList<MediaItem>();
					mediaBucket.setBucketName(bucketName);
				}
				mediaBucket.count++;
				
				MediaItem mediaItem = new MediaItem();
				mediaItem.setMediaId(_id);
				mediaItem.setMediaPath(path);
				// 获取缩略图
				Bitmap videoThumbBitmap = getVideoThumbnail(Long.parseLong(_id), options);
				mediaItem.setVideoThumbBitmap(videoThumbBitmap);
				mediaItem.setDateAdded(dateAdded);
				
				mediaBucket.getMediaItemList().add(mediaItem);
			} while (cursor.moveToNext());
		
			if(cursor != null) {
				cursor.close();
			}
			
			List<MediaBucket> bucketTempList = new ArrayList<MediaBucket>();
			
			// Bucket order follows HashMap iteration, not query order.
			Iterator<Map.Entry<String, MediaBucket>> itr = bucketList.entrySet().iterator();
			while (itr.hasNext()) {
				Map.Entry<String, MediaBucket> entry = itr.next();
				bucketTempList.add(entry.getValue());
			}
			return bucketTempList;
		}
		if(cursor != null) {
			cursor.close();
		}
		return null; // 没有获取到视频信息
	}
	/**
	 * 生成视频缩略图
	 * @param videoID video id
	 * @param options 创建位图需要的一些选项
	 * @return Bitmap
	 */
	private Bitmap getVideoThumbnail(long videoID, BitmapFactory.Options options) {
		Bitmap bm = MediaStore.Video.Thumbnails.getThumbnail(mContentResolver, videoID,
				MediaStore.Video.Thumbnails.MICRO_KIND, options);
		return bm;
	}
	
	private int VIDEO_WIDTH = 160, VIDEO_HEIGHT = 200;
	/**
	 * 采用ThumbnailUtils生成视频缩略图
	 * @param videoPath
	 * @return
	 */
	public Bitmap getVideoThumbnail(String videoPath) {
		//生成视频缩略图
		Bitmap bitmap = null;
		// extractThumbnail center-crops and scales the micro-kind frame to VIDEO_WIDTH by
		// VIDEO_HEIGHT, and OPTIONS_RECYCLE_INPUT recycles the intermediate bitmap.
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Video.Thumbnails.MICRO_KIND);
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, VIDEO_WIDTH, VIDEO_HEIGHT, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

}
