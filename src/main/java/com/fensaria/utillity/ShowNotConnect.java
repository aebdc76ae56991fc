/*
 * When run, this timer task hides the web view, ends loading, reports no connection, ends
 * registration and marks the register load as cancelled.
 */
package com.fensaria.utillity;

import java.util.TimerTask;

class ShowNotConnect extends TimerTask
{
	public void run()
	{
		UrlConnect.setWebViewVisible(0);
		UrlConnect.nativeCallUnloading();
		UrlConnect.nativeCallShowNotConnect();
		UrlConnect.setAcPwVisible(1);
		UrlConnect.nativeCallRegisterEnd();
		UrlConnect.isRegisterLoadCancel = true;
	}
}
