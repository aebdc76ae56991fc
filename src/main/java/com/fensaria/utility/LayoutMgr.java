/*
 * Keeps the current Activity in a static field, hands it to the other utility singletons, and
 * offers a helper that hides the soft keyboard. setCurrentActivity must run before closeKeyBoard,
 * which reads that static field.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class LayoutMgr {
	private LayoutMgr() {

	}

	private static LayoutMgr g_layoutMgr;

	public static LayoutMgr GetInstance() {
		if (g_layoutMgr == null) {
			synchronized (LayoutMgr.class) {
				if (g_layoutMgr == null) {
					g_layoutMgr = new LayoutMgr();
					g_layoutMgr.Init();
				}
			}
		}
		return g_layoutMgr;
	}

	/**
	 * Static, so closeKeyBoard can use it without an instance.
	 */
	private static Activity m_activity;

	public static void closeKeyBoard() {
		InputMethodManager imm = (InputMethodManager) m_activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = m_activity.getCurrentFocus();
		// Nothing happens when no view has focus; HIDE_NOT_ALWAYS leaves the keyboard up if it was
		// shown with SHOW_FORCED.
		if (focusView != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * Activity results are passed straight to WebviewMgr.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WebviewMgr.GetInstance().onActivityResult(requestCode, resultCode, data);
	}

	private void Init() {

	}

	public void setCurrentActivity(Activity activity) {
		m_activity = activity;
		MultiLanguage.GetInstance().SetActivity(m_activity);
		LoadingView.GetInstance().SetActivity(m_activity);
		// KeyboardMgr also moves its overlay layer onto this Activity.
		KeyboardMgr.GetInstance().SetActivity(m_activity);
		WebviewMgr.GetInstance().SetActivity(m_activity);
		NicknameRegister.GetInstance().SetActivity(m_activity);
	}

}
