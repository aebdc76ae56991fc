/*
 * When run, this timer task ends the loading display, reports a failed login and calls
 * setAcPwVisible(1).
 */
package com.fensaria.utillity;

import java.util.TimerTask;

class ShowFailedLogin extends TimerTask 
{
	public void run() 
	{
		UrlConnect.nativeCallUnloading();
		UrlConnect.nativeCallShowFailedLogin();
		UrlConnect.setAcPwVisible(1);
	}
}
