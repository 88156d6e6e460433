/*
 * Hands out one request queue, created on first use from the application instance.
 */
package com.melbevio.util;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melbevio.CSApp;

/**
 * The app's one Volley request queue.
 */
public class VolleyUtil {

	private static RequestQueue requestQueue;

	/**
	 * Synchronized so that two first calls still create a single queue; CSApp.onCreate must have
	 * run before the first call.
	 */
	public static synchronized RequestQueue getRequestQueue() {
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(CSApp.getInstance());
		}
		return requestQueue;
	}
}
