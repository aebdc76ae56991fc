/*
 * Reports the device language from the default Locale and forwards localized-string lookups to a
 * native method. The stored Activity plays no part in language detection, which reads only the
 * Locale.
 */
package com.fensaria.utility;

import android.app.Activity;

import java.util.Locale;

public class MultiLanguage {
	private static final String LogTag = "MultiLanguage";
	private Activity m_activity;

	private MultiLanguage() {
		m_activity = null;
	}

	private static MultiLanguage g_instance;

	public static MultiLanguage GetInstance() {
		if (g_instance == null) {
			synchronized (MultiLanguage.class) {
				if (g_instance == null) {
					g_instance = new MultiLanguage();
					g_instance.Init();
				}
			}
		}
		return g_instance;
	}

	private void Init() {

	}

	/**
	 * Implemented in native code; GetLocalizedString passes the keyword and path through
	 * unchanged.
	 */
	private native String GetLocalizedStringWithCPlus(String strKeyword,
			String strPath);

	public static int GetLanguageWithJava() {
		return GetInstance().GetLanguage();
	}

	public static String GetLanguageCodeWithJava() {
		return GetInstance().GetLanguageCode();
	}

	public void SetActivity(Activity activity) {
		m_activity = activity;
	}

	public String GetLocalizedString(String strKeyword, String strPath) {
		return GetLocalizedStringWithCPlus(strKeyword, strPath);
	}

	public int GetLanguage() {
		Locale locale = Locale.getDefault();
		// Locale.toString puts the script after "_#", as in zh_CN_#Hans, which the check below
		// looks for.
		String strlanguage = locale.toString();

		LogMgr.LogDebug(LogTag, strlanguage);

		if (strlanguage.indexOf("Hans") != -1) { // 簡中
			return 3;
		}
		else
		{
			// Any other locale, including Chinese with no Hans script in its string, gives 2.
			return 2;
		}
	}

	public String GetLanguageCode() {
		Locale locale = Locale.getDefault();
		String strlanguage = locale.toString();

		// Returns the raw Locale string, such as en_US.
		return strlanguage;
	}
}
