/*
 * Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService), which no registry serves.
 * Analytics are not sent anywhere: every call does nothing and is safe from any thread.
 */
package com.baidu.mobstat;

import android.content.Context;
import android.support.v4.app.Fragment;

public class StatService {

	private StatService() {
	}

	/** Counts an event with a label; acc is the count added. */
	public static void onEvent(Context context, String eventId, String label, int acc) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	/** Page start for a support Fragment. */
	public static void onResume(Fragment fragment) {
	}

	/** Page end for a support Fragment. */
	public static void onPause(Fragment fragment) {
	}
}
