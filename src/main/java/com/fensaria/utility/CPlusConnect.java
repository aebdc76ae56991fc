/*
 * Gives Java code a singleton gateway to native game functions. Each public Call* method forwards
 * to a private native method of the same name without the prefix. The native implementations
 * handle pay web pages, registration results, stored user defaults and config lookups.
 * SetNetWorkState is exposed directly as a public native method.
 */
package com.fensaria.utility;

public class CPlusConnect {
    private static CPlusConnect g_cPlusConnect = null;
    /**
     * The second null check inside the lock stops two threads from each creating an instance.
     */
    public static CPlusConnect GetInstance() {
        if ( g_cPlusConnect == null ) {
            synchronized ( CPlusConnect.class ) {
                if ( g_cPlusConnect == null ) {
                    g_cPlusConnect = new CPlusConnect();
                    g_cPlusConnect.Init();
                }
            }
        }
        return g_cPlusConnect;
    }
    private CPlusConnect() {

    }
    private void Init() {

    }

    public void CallLoadPayWebWithUrl(String url) {
        LoadPayWebWithUrl(url);
    }

    public void CallPostPayWebData(String url, String postData) {
        // The logged line includes the full post data, so any payment payload sent through here
        // ends up in debug logs.
        LogMgr.LogDebug(logTag, "CallPostPayWebData:( " + url + ", " + postData + " )");
        PostPayWebData(url, postData);
    }

    public void CallClickBackBtn() {
        ClickBackBtn();
    }

    public void CallRegisterSuccess(String modeType) {
        RegisterSuccess(modeType);
    }

    public void CallRegisterCancel() {
        RegisterCancel();
    }

    public String CallGetUserDefaultValue(String key) {
        return GetUserDefaultValue(key);
    }

    public void CallSetUserDefaultData(String key, String value) {
        SetUserDefaultData(key, value);
    }

    public String CallGetConfigValue(String key) {
        return GetConfigValue(key);
    }

    /**
     * These bodies are resolved through JNI from the loaded native library. Calling them before
     * that library loads throws UnsatisfiedLinkError.
     */
    private native void LoadPayWebWithUrl(String url);
    private native void PostPayWebData(String url, String postData);
    private native void ClickBackBtn();
    private native void RegisterSuccess(String modeType);
    private native void RegisterCancel();
    private native String GetUserDefaultValue(String key);
    private native void SetUserDefaultData(String key, String value);
    private native String GetConfigValue(String key);
    public native void SetNetWorkState(boolean isNetWorkAvaliable);

    private static String logTag = "CPlusConnect";
}
