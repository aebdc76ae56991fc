/*
 * Sends a nickname registration over HTTPS on a background thread and keeps the outcome for later
 * polling. The worker parses the XML-like reply by tag offsets: the MESSAGE text is shown in an
 * alert, a STATE of "0" sets the success flag, and NICKNAME becomes the suggested name. Callers
 * read the results through GetIsRegisterSuccess and GetSuggestNickNameByJava, and
 * InitNicknameRegister clears them before a new attempt.
 */
package com.fensaria.utility;

import android.app.Activity;

public class NicknameRegister {

	private static final String LogTag = "NicknameRegister";
	private static volatile NicknameRegister g_nicknameRegister;
	private Activity m_activity;

	private ConnectHttps m_httpsHandler;
	/**
	 * Set only when STATE is 0 and cleared only by Init, so it stays true across later attempts
	 * until reset.
	 */
	private boolean m_isNicknameRigsterSuccess;
	private String m_suggestName;
	/**
	 * Busy flag, checked and set on the worker thread; while it is true a new request returns
	 * without sending.
	 */
	private volatile boolean m_isNicknameSend;

	private NicknameRegister() {
		m_activity = null;
		m_httpsHandler = new ConnectHttps();
		m_isNicknameRigsterSuccess = false;
		m_suggestName = "";
		m_isNicknameSend = false;
	}

	public static NicknameRegister GetInstance() {
		if (g_nicknameRegister == null) {
			synchronized (NicknameRegister.class) {
				if (g_nicknameRegister == null) {
					g_nicknameRegister = new NicknameRegister();
					g_nicknameRegister.Init();
				}
			}
		}
		return g_nicknameRegister;
	}

	/**
	 * Clears the results but leaves m_isNicknameSend as it is.
	 */
	private void Init() {
		LogMgr.LogDebug(LogTag, "Init");
		m_isNicknameRigsterSuccess = false;
		m_suggestName = "";
	}

	public static void InitNicknameRegister() {
		LogMgr.LogDebug(LogTag, "InitNicknameRegister");
		NicknameRegister.GetInstance().Init();
	}

	public static void SendNicknameForRegisterByJava(String lc,
			String nickName, int zodiac) {
		NicknameRegister.GetInstance().SendNicknameForRegister(lc, nickName,
				zodiac);
	}

	public static boolean GetIsRegisterSuccess() {
		return NicknameRegister.GetInstance().IsNicknameRigsterSuccess();
	}

	public static String GetSuggestNickNameByJava() {
		LogMgr.LogDebug(LogTag, "GetSuggestNickNameByJava");
		return NicknameRegister.GetInstance().GetSuggestNickName();
	}

	private static native void nativeCallNotifyRegisterNicknameResult(
			boolean isSuccess);

	/**
	 * Takes the text between "![CDATA[" and "]]" and strips every <...> tag. For example,
	 * "<![CDATA[<b>Hi</b>]]>" gives start 9 and end 18, so the cut is "<b>Hi</b>", and removing
	 * "<b>" and then "</b>" leaves "Hi". In the else case a fixed error string is returned.
	 */
	private String dealTheMessage(String str) {
		int startStr = str.indexOf("![CDATA[") + 8;
		int endStr = str.indexOf("]]");
		if (str.length() > 0 && startStr > 0 && endStr > 0) {
			str = str.substring(startStr, endStr);
			int start = str.indexOf("<");
			int end = str.indexOf(">");
			// strip markup tags from the CDATA content
			while (start > -1 && end > -1 && end > start
					&& str.length() > end) {
				// replace drops every occurrence of this tag text at once, and both indices are
				// then searched again in the shortened string.
				str = str.replace(str.substring(start, end + 1), "");
				start = str.indexOf("<");
				end = str.indexOf(">");
			}
		} else {
			str = "資料錯誤";
		}
		return str;
	}

	public String GetSuggestNickName() {
		return m_suggestName;
	}

	public boolean IsNicknameRigsterSuccess() {
		return m_isNicknameRigsterSuccess;
	}

	public void SendNicknameForRegister(final String lc, final String nickName,
			final int zodiac) {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (NicknameRegister.this) {
					if (m_isNicknameSend == true) {
						return;
					}

					m_isNicknameSend = true;
				}
				String strResultReg = m_httpsHandler.GetHttpNicknameForRegister(
						lc, nickName, zodiac);
				// An empty reply clears the busy flag and leaves the previous results untouched.
				if (strResultReg.equals("")) {
					m_isNicknameSend = false;
					return;
				}

				// Each start index is moved past its opening tag (7, 9 and 10 are the tag
				// lengths), so substring returns only the inner text.
				int startState = strResultReg.indexOf("<STATE>") + 7;
				int endState = strResultReg.indexOf("</STATE>");
				int startMessage = strResultReg.indexOf("<MESSAGE>") + 9;
				int endMessage = strResultReg.indexOf("</MESSAGE>");
				int startNickname = strResultReg.indexOf("<NICKNAME>") + 10;
				int endNickname = strResultReg.indexOf("</NICKNAME>");

				if (startMessage > 0 && endMessage > 0) {
					String strMsg = strResultReg.substring(startMessage, endMessage);
					strMsg = GetInstance().dealTheMessage(strMsg);
					UrlConnect.ShowAlert(
							strMsg,
							MultiLanguage.GetInstance().GetLocalizedString(
									"STRING_SYSTEM_INFO",
									"CommonResource/Locale/SystemInfo"));
				}

				// When no closing STATE tag is found, a generic alert is shown even if a MESSAGE
				// alert was already shown.
				if (startState > 0 && endState > 0) {
					String strMsg = strResultReg.substring(startState, endState);
					if (strMsg.equals("0")) {
						m_isNicknameRigsterSuccess = true;
					}
				} else {
					UrlConnect.ShowAlert(
							"Unknown Error!",
							MultiLanguage.GetInstance().GetLocalizedString(
									"STRING_SYSTEM_INFO",
									"CommonResource/Locale/SystemInfo"));
				}

				if (startNickname > 0 && endNickname > 0) {
					String strMsg = strResultReg.substring(startNickname, endNickname);
					strMsg = GetInstance().dealTheMessage(strMsg);
					// A trailing space is appended to the suggested name.
					m_suggestName = strMsg + " ";
				}

				// Cleared only at the end, so the flag covers the whole request and parse.
				m_isNicknameSend = false;
			}
		});
		thread.start();
	}

	public void SetActivity(Activity activity) {
		m_activity = activity;
	}
}
