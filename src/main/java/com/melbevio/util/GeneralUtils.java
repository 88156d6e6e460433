/*
 * Static helpers with no shared fields. They cover several jobs: formatting millisecond times and
 * durations, formatting file sizes, and building directories under external storage. Another
 * helper decodes a downsampled bitmap: revitionImageSize reads the file with getBytes, then
 * decodes twice around calculateInSampleSize. User status is handled by setUserState, which
 * renders it into a TextView, and by getUserInfo, which fetches it over HTTP and broadcasts it.
 * Both check VoipService.isNetworkAvailable and force the offline state "2" when there is no
 * network.
 */
package com.melbevio.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.chinahotline.mediastream.Log;
import com.lanrator.sync.http.AsyncHttpClient;
import com.lanrator.sync.http.AsyncHttpResponseHandler;
import com.melbevio.R;
import com.melbevio.service.VoipService;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GeneralUtils {
	// 保存离线记录文件路径
	public static final String LOG_PATH = "chl/log/";
	// 保存会议中截图文件路径
	public static final String IMAGE_PATH = "chl/image/";
	// 保存会议中录制文件路径
	public static final String VIDEO_PATH = "chl/video/";
	public static final String MSG_AUDIO_PATH = "chl/msg/audio/";
	public static final String MSG_IMAGE_PATH = "chl/msg/image/";
	public static final String MSG_VIDEO_PATH = "chl/msg/video/";
	public static final String MSG_MAP_PATH = "chl/msg/map/";

	/**
	 * 将毫秒的时间转换成指定格式的时间
	 * 
	 * @param timeSeconds毫秒时间
	 * @param format格式
	 * @return 转换后的时间
	 */
	@SuppressLint("SimpleDateFormat")
	public static String millSecondsToDate(String timeSeconds, String format) {
		// A new SimpleDateFormat is built on each call; an invalid pattern throws
		// IllegalArgumentException.
		SimpleDateFormat sdformat = new SimpleDateFormat(format);
		// The string is read as milliseconds since the epoch; null or non-numeric input throws
		// NumberFormatException.
		Date date = new Date(Long.parseLong(timeSeconds));
		String dateStr = sdformat.format(date);
		return dateStr;
	}

	/**
	 * 将毫秒时间转成指定格式时间
	 * 
	 * @param millS
	 *            毫秒时间
	 * @return 格式化后的时间
	 */
	public static String millSecondsToDuration(String millS) {
		Long millseconds = Long.parseLong(millS);
		// Example: 3723000 gives 3723000 / 3600000 = 1 hour, remainder 123000 / 60000 = 2 minutes,
		// and 3723000 % 60000 / 1000 = 3 seconds, so "1时2分3秒". Hours are not capped at 24.
		Long hours = millseconds / (1000 * 3600);
		Long minutes = ((millseconds % (1000 * 3600)) / (1000 * 60));
		Long seconds = ((millseconds % (1000 * 60)) / 1000);
		String timeStr = "";
		// Leading zero units are dropped: 65000 gives "1分5秒" and 0 gives "0秒". Once hours are
		// shown, a zero minute count still appears as "0分".
		if (hours == 0) {
			if (minutes == 0) {
				timeStr = seconds + "秒";
			} else {
				timeStr = minutes + "分" + seconds + "秒";
			}
		} else {
			timeStr = hours + "时" + minutes + "分" + seconds + "秒";
		}
		return timeStr;
	}

	/**
	 * 设置用户状态
	 * 
	 * @param textView
	 *            显示内容的TextView
	 * @param name
	 *            用户真实名字
	 * @param state
	 *            用户在线状态
	 */
	public static void setUserState(Context ctx, TextView textView,
			String account, String name, String state) {
		// Without a network, the passed state is replaced, so the label always reads offline.
		if (!VoipService.isNetworkAvailable(ctx))
			state = "2";
		String userState = state;
		String userName = name;
		// Integer.parseInt throws on non-numeric state. Numbers other than 0 to 2 fall through to
		// default, and the raw state string is shown.
		switch (Integer.parseInt(userState)) {
		case 0:
			userState = "在线";
			break;
		case 1:
			userState = "忙线";
			break;
		case 2:
			userState = "离线";
			break;
		default:
			break;
		}
		String userInfo = userName + "(" + account + ")" + "\t\t" + "状态:" + "\t"
				+ userState;
		// Only the offline label gets gray; every other label, including unknown codes, gets blue.
		if (userState.equals("离线")) {
			textView.setTextColor(ctx.getResources().getColor(R.color.gray_bold));
		} else {
			textView.setTextColor(ctx.getResources().getColor(R.color.blue));
		}
		textView.setText(userInfo);
	}

	/**
	 * 根据用户账号获取用户信息
	 * 
	 * @param account
	 *            用户账号
	 */
	public static void getUserInfo(final Context ctx, final String account,
			final String ip, final boolean isIM) {
		// With no network, a broadcast still goes out carrying the account as the name and the
		// offline state, under "refresh_IM_status" when isIM is true, as the networked path does.
		if (!VoipService.isNetworkAvailable(ctx)) {
			Intent intent = new Intent(isIM ? "refresh_IM_status" : "refresh_status");
			intent.putExtra("name", account);
			intent.putExtra("position", "未知职位");
			intent.putExtra("state", "2");
			ctx.sendBroadcast(intent);
			return;
		}
		// 获得服务器地址
		String serverIp = ip;
		// 获得服务器端口
		SharedPreferences settings = ctx.getSharedPreferences("voip_pref", Context.MODE_PRIVATE);
		// The port falls back to "80" when no "serverPort" has been saved in "voip_pref".
		String webport = settings.getString("serverPort", "80");
		String url = "http://" + serverIp + ":" + webport
				+ "/api/api.class.php?action=GetExtInfo&src=" + account;
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(url, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Log.i("getUserInfo-onStart----->>>");
			}

			@Override
			public void onSuccess(String result) {
				Log.i("getUserInfo-onSuccess----->>>" + result);
				// Responses "-1" and "-2" send no broadcast, so receivers keep whatever state they
				// last had.
				if (result.equals("-1")) {

				} else if (result.equals("-2")) {

				} else {
					// The body is split on a literal pipe, escaped because split takes a regex.
					// Only exactly three fields (name|position|state) lead to a broadcast; any
					// other count is dropped.
					String[] infos = result.split("\\|");
					if (infos != null && infos.length == 3) {
						Intent intent = null;
						if (isIM)
							intent = new Intent(
									"refresh_IM_status");
						else
							intent = new Intent(
									"refresh_status");
						// Only the name is trimmed; position and state are passed on as received.
						intent.putExtra("name", infos[0].trim());
						intent.putExtra("position", infos[1]);
						intent.putExtra("state", infos[2]);
						ctx.sendBroadcast(intent);
					}
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// A failed request is only logged, and no broadcast is sent.
				Log.i("getUserInfo-onFailure----->>>");
			}
		});
	}

	/**
	 * 获取设备号
	 */
	public static String getDeviceID(Context context) {
		String imei = "";

		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The returned ID is logged and passed back unchanged, including when the platform returns
		// null.
		imei = tm.getDeviceId();
		Log.i("DeviceID: " + imei);
		return imei;
	}

	/**
	 * 获取媒体文件存放路径
	 * 
	 * @param pathType
	 *            路径类型(目前主要是：LOG_PATH日志文件路径，IMAGE_PATH图片文件路径，VIDEO_PATH媒体文件路径)
	 * 
	 * @return 指定的文件路径
	 */
	public static String getVoipDirectory(int pathType) {
		String path = "";
		// Types 0 to 6 map to the path constants in declaration order. Any other value leaves the
		// path empty.
		if (pathType == 0) {
			path = Environment.getExternalStorageDirectory().getPath() + "/"
					+ LOG_PATH;
		} else if (pathType == 1) {
			path = Environment.getExternalStorageDirectory().getPath() + "/"
					+ IMAGE_PATH;
		} else if (pathType == 2) {
			path = Environment.getExternalStorageDirectory().getPath() + "/"
					+ VIDEO_PATH;
		} else if (pathType == 3) {
			path = Environment.getExternalStorageDirectory().getPath() + "/"
					+ MSG_AUDIO_PATH;
		} else if (pathType == 4) {
			path = Environment.getExternalStorageDirectory().getPath() + "/"
					+ MSG_IMAGE_PATH;
		} else if (pathType == 5) {
			path = Environment.getExternalStorageDirectory().getPath() + "/"
					+ MSG_VIDEO_PATH;
		} else if (pathType == 6) {
			path = Environment.getExternalStorageDirectory().getPath() + "/"
					+ MSG_MAP_PATH;
		}
		// The result of mkdirs is ignored, so the path is returned even if the directory could not
		// be created.
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		return path;
	}

	/**
	 * 隐藏系统软键盘
	 * 
	 * @param inputMethodManager
	 *            软键盘Manager
	 * @param editText
	 *            软键盘打开时的EditText
	 */
	public static void hideSoftInput(InputMethodManager inputMethodManager,
			EditText editText) {
		inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Picks the smaller of the rounded height and width ratios, so neither side drops far below
	 * the requested size. Example: 600 wide by 1000 high against 100x100 gives ratios 10 and 6, so
	 * 6. The decoder rounds that down to 4. An image that already fits returns 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		return inSampleSize;
	}

	/**
	 * 压缩图片
	 * 
	 * @param path
	 *            图片文件路径
	 * @return 压缩后的图片
	 * @throws IOException
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		// The whole file is read into memory so both decode passes reuse one byte array. The
		// stream is closed in finally even if reading throws.
		BufferedInputStream in = new BufferedInputStream(new FileInputStream(
				new File(path)));
		byte[] ib;
		try {
			ib = getBytes(in);
		} finally {
			in.close();
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This pass fills outWidth and outHeight without allocating pixels, and
		// calculateInSampleSize needs those values.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(ib, 0, ib.length, options);
		options.inSampleSize = calculateInSampleSize(options, 100, 100);
		// This must be reset, or the second decode would return no bitmap, only bounds.
		options.inJustDecodeBounds = false;
		// The result is null if the bytes are not a decodable image.
		Bitmap bitmap = BitmapFactory.decodeByteArray(ib, 0, ib.length, options);
		return bitmap;

	}

	private static byte[] getBytes(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		byte[] b = new byte[1024];
		// Only len bytes are written per read, so a short final chunk is not padded.
		while ((len = is.read(b, 0, 1024)) != -1) {
			baos.write(b, 0, len);
			baos.flush();
		}
		baos.close();
		byte[] bytes = baos.toByteArray();
		return bytes;
	}

	/**
	 * 获得缓存文件的格式化大小
	 * 
	 * @param fileSize
	 * @return
	 */
	public static String formatFileSize(String fileSize) {
		String fileSizeString = "0B";
		if (fileSize == null)
			return fileSizeString;
		// Non-numeric input throws NumberFormatException; null was already handled above.
		long length = Long.parseLong(fileSize);
		DecimalFormat df = new DecimalFormat("0.00");
		// The size unit steps up by 1024 at each level. Example: 1536 gives "1.50K", and 0 gives
		// "0.00B".
		if (length < 1024) {
			fileSizeString = df.format((double) length) + "B";
		} else if (length < 1048576) {
			fileSizeString = df.format((double) length / 1024) + "K";
		} else if (length < 1073741824) {
			fileSizeString = df.format((double) length / 1048576) + "M";
		} else {
			fileSizeString = df.format((double) length / 1073741824) + "G";
		}
		return fileSizeString;
	}

	@SuppressLint("SimpleDateFormat")
	public static String date2String(String format) {
		// The current time is formatted with the caller's pattern in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date());
	}
}
