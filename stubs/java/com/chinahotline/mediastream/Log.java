/*
 * Stand-in for the com.chinahotline SDK's logger (the SDK is served by no registry). It joins its
 * arguments into one line and hands it to android.util.Log; a Throwable among them goes along as
 * the exception.
 */
package com.chinahotline.mediastream;

public class Log {

    private static final String TAG = "chinahotline";

    public static void i(Object... objects) {
        android.util.Log.i(TAG, join(objects), throwable(objects));
    }

    public static void d(Object... objects) {
        android.util.Log.d(TAG, join(objects), throwable(objects));
    }

    public static void e(Object... objects) {
        android.util.Log.e(TAG, join(objects), throwable(objects));
    }

    private static String join(Object[] objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            if (!(o instanceof Throwable)) {
                sb.append(sb.length() > 0 ? " " : "").append(o);
            }
        }
        return sb.toString();
    }

    private static Throwable throwable(Object[] objects) {
        for (Object o : objects) {
            if (o instanceof Throwable) {
                return (Throwable) o;
            }
        }
        return null;
    }
}
