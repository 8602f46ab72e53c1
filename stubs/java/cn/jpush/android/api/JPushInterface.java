/*
 * Stand-in for the JPush push client (cn.jpush.android.api), which no package registry serves.
 * It keeps only the two calls the app makes at start-up; it sends and receives no push messages.
 */
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
	}
}
