/*
 * Shows and hides a single modal progress dialog on the current Activity, with the view work
 * posted to the UI thread. SetActivity must be called before Loading or Unloading. Repeated
 * Loading calls while the dialog is up do nothing, and Unloading dismisses only a dialog that is
 * showing.
 */
package com.fensaria.utility;

import android.app.Activity;
import android.app.ProgressDialog;

public class LoadingView {
	private static final String LogTag = "LoadingView";
	private static LoadingView g_loadingView;
	private Activity m_activity;
	private ProgressDialog m_LoadingDialog;

	private LoadingView() {
		m_activity = null;
		m_LoadingDialog = null;
	}

	public static LoadingView GetInstance() {
		if (g_loadingView == null) {
			synchronized (LoadingView.class) {
				if (g_loadingView == null) {
					g_loadingView = new LoadingView();
					g_loadingView.Init();
				}
			}
		}
		return g_loadingView;
	}

	private void Init() {

	}

	public static void Loading() {
		GetInstance().LoadingDialog();
	}

	public static void Unloading() {
		GetInstance().UnloadingDialog();
	}

	public void SetActivity(Activity activity) {
		m_activity = activity;
	}

	public void LoadingDialog() {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Skips the call if the dialog from an earlier call is still visible, so stacked
				// calls don't open a second one.
				if (m_LoadingDialog != null) {
					if (m_LoadingDialog.isShowing()) {
						return;
					}
				}
				LogMgr.LogDebug(LogTag, "Loading->");
				// Empty title and a fixed message; the reference is kept so UnloadingDialog can
				// dismiss it.
				m_LoadingDialog = ProgressDialog.show(m_activity, "",
						"Loading... Please wait.");
			}
		});
	}

	public void UnloadingDialog() {
		m_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_LoadingDialog != null) {
					if (m_LoadingDialog.isShowing()) {
						LogMgr.LogDebug(LogTag, "Unloading->");
						m_LoadingDialog.dismiss();
					}
				}
			}
		});
	}
}
