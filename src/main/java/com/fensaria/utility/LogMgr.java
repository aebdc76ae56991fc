/*
 * Debug logging switch: both LogDebug overloads write to Logcat only after Init turns on debug
 * mode, and before Init the flag is false so nothing is logged.
 */
package com.fensaria.utility;

import android.util.Log;

public class LogMgr {
	private static String m_LogTag = "";
	private static boolean m_IsDebug;

	public static boolean GetIsDebug() {
		return m_IsDebug;
	}

	public static String GetLogTag() {
		return m_LogTag;
	}

	public static void Init(String logTag, boolean isDebug) {
		m_LogTag = logTag;
		m_IsDebug = isDebug;
	}

	/**
	 * Uses the tag given to Init.
	 */
	public static void LogDebug(String msg) {
		if (GetIsDebug()) {
			Log.d(GetLogTag(), msg);
		}
	}

	public static void LogDebug(String tag, String msg) {
		if (GetIsDebug()) {
			Log.d(tag, msg);
		}
	}
}
