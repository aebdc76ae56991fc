/*
 * Stand-in for libgame.so, the native cocos2d-x game (C++, not in this repository), which the
 * Java side loads with System.loadLibrary("game"). It implements every native method that the
 * Java code declares, and nothing of the game itself:
 *  - a getter answers the Java system property game.<Method> (with a key argument:
 *    game.<Method>.<key>), "" or 0 when unset;
 *  - a callback prints "game: <Method>(<args>)" through Java's System.out.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char *text;
    size_t len;
    size_t cap;
    int args;
} Call;

static void put(Call *c, const char *s)
{
    size_t n = strlen(s);
    if (c->len + n + 1 > c->cap) {
        c->cap = (c->len + n + 1) * 2;
        c->text = realloc(c->text, c->cap);
    }
    memcpy(c->text + c->len, s, n + 1);
    c->len += n;
}

static Call begin(JNIEnv *env, const char *name)
{
    Call c = { NULL, 0, 0, 0 };
    (void) env;
    put(&c, "game: ");
    put(&c, name);
    put(&c, "(");
    return c;
}

static void sep(Call *c)
{
    if (c->args++ > 0) {
        put(c, ", ");
    }
}

static void arg_str(Call *c, JNIEnv *env, jstring s)
{
    sep(c);
    if (s == NULL) {
        put(c, "null");
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    put(c, chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void arg_long(Call *c, JNIEnv *env, jlong v)
{
    char num[32];
    (void) env;
    sep(c);
    snprintf(num, sizeof num, "%lld", (long long) v);
    put(c, num);
}

static void arg_int(Call *c, JNIEnv *env, jint v)
{
    arg_long(c, env, v);
}

static void arg_bool(Call *c, JNIEnv *env, jboolean v)
{
    (void) env;
    sep(c);
    put(c, v ? "true" : "false");
}

static void arg_bytes(Call *c, JNIEnv *env, jbyteArray a)
{
    char num[48];
    sep(c);
    snprintf(num, sizeof num, "byte[%d]", a == NULL ? 0 : (int) (*env)->GetArrayLength(env, a));
    put(c, num);
}

static void finish(JNIEnv *env, Call *c)
{
    put(c, ")");
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
    jobject out = (*env)->GetStaticObjectField(env, system, outField);
    jclass printStream = (*env)->GetObjectClass(env, out);
    jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
    jstring line = (*env)->NewStringUTF(env, c->text);
    (*env)->CallVoidMethod(env, out, println, line);
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, printStream, "flush", "()V"));
    free(c->text);
}

/* The setting game.<name>[.<key>] as a Java string, "" when unset. */
static jstring setting(JNIEnv *env, const char *name, jstring key)
{
    Call c = { NULL, 0, 0, 0 };
    put(&c, "game.");
    put(&c, name);
    if (key != NULL) {
        put(&c, ".");
        const char *chars = (*env)->GetStringUTFChars(env, key, NULL);
        put(&c, chars);
        (*env)->ReleaseStringUTFChars(env, key, chars);
    }
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty",
            "(Ljava/lang/String;Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, getProperty,
            (*env)->NewStringUTF(env, c.text), (*env)->NewStringUTF(env, ""));
    free(c.text);
    return value;
}

static jstring get_str(JNIEnv *env, const char *name, jstring key)
{
    return setting(env, name, key);
}

static jint get_int(JNIEnv *env, const char *name, jstring key)
{
    jstring value = setting(env, name, key);
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    jint result = (jint) atoi(chars);
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return result;
}

static jboolean get_bool(JNIEnv *env, const char *name)
{
    jstring value = setting(env, name, NULL);
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    jboolean result = strcmp(chars, "true") == 0 ? JNI_TRUE : JNI_FALSE;
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return result;
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PhotoPicker_onImageSaved(JNIEnv *env, jobject self, jbyteArray a0, jint a1, jint a2, jint a3)
{
    Call c = begin(env, "onImageSaved");
    arg_bytes(&c, env, a0);
    arg_int(&c, env, a1);
    arg_int(&c, env, a2);
    arg_int(&c, env, a3);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PhotoPicker_onImageCancel(JNIEnv *env, jobject self)
{
    Call c = begin(env, "onImageCancel");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PhotoPicker_onCamera1PreviewData(JNIEnv *env, jobject self, jbyteArray a0, jint a1, jint a2, jint a3)
{
    Call c = begin(env, "onCamera1PreviewData");
    arg_bytes(&c, env, a0);
    arg_int(&c, env, a1);
    arg_int(&c, env, a2);
    arg_int(&c, env, a3);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_lib_PhotoPicker_onImageReadData(JNIEnv *env, jobject self, jbyteArray a0, jint a1, jint a2, jint a3, jint a4, jint a5, jint a6)
{
    Call c = begin(env, "onImageReadData");
    arg_bytes(&c, env, a0);
    arg_int(&c, env, a1);
    arg_int(&c, env, a2);
    arg_int(&c, env, a3);
    arg_int(&c, env, a4);
    arg_int(&c, env, a5);
    arg_int(&c, env, a6);
    finish(env, &c);
}

JNIEXPORT jboolean JNICALL Java_com_fensaria_mjstar31_liveactivity_AndroidLiveActivityManager_nativeOnDeepLinkCaptured(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    Call c = begin(env, "nativeOnDeepLinkCaptured");
    arg_str(&c, env, a0);
    arg_str(&c, env, a1);
    finish(env, &c);
    return get_bool(env, "nativeOnDeepLinkCaptured");
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_BillingManager_NotifyGooglePlayPurchaseResponse(JNIEnv *env, jobject self, jint a0, jstring a1, jstring a2)
{
    Call c = begin(env, "NotifyGooglePlayPurchaseResponse");
    arg_int(&c, env, a0);
    arg_str(&c, env, a1);
    arg_str(&c, env, a2);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_BillingManager_CallPurchaseResponse(JNIEnv *env, jobject self, jint a0, jstring a1, jstring a2, jstring a3, jstring a4)
{
    Call c = begin(env, "CallPurchaseResponse");
    arg_int(&c, env, a0);
    arg_str(&c, env, a1);
    arg_str(&c, env, a2);
    arg_str(&c, env, a3);
    arg_str(&c, env, a4);
    finish(env, &c);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_BillingManager_GetNewPlayerOutFlowFromDeviceStorage(JNIEnv *env, jobject self)
{
    return get_str(env, "GetNewPlayerOutFlowFromDeviceStorage", NULL);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_CPlusConnect_LoadPayWebWithUrl(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "LoadPayWebWithUrl");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_CPlusConnect_PostPayWebData(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    Call c = begin(env, "PostPayWebData");
    arg_str(&c, env, a0);
    arg_str(&c, env, a1);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_CPlusConnect_ClickBackBtn(JNIEnv *env, jobject self)
{
    Call c = begin(env, "ClickBackBtn");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_CPlusConnect_RegisterSuccess(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "RegisterSuccess");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_CPlusConnect_RegisterCancel(JNIEnv *env, jobject self)
{
    Call c = begin(env, "RegisterCancel");
    finish(env, &c);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_CPlusConnect_GetUserDefaultValue(JNIEnv *env, jobject self, jstring a0)
{
    return get_str(env, "GetUserDefaultValue", a0);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_CPlusConnect_SetUserDefaultData(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    Call c = begin(env, "SetUserDefaultData");
    arg_str(&c, env, a0);
    arg_str(&c, env, a1);
    finish(env, &c);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_CPlusConnect_GetConfigValue(JNIEnv *env, jobject self, jstring a0)
{
    return get_str(env, "GetConfigValue", a0);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_CPlusConnect_SetNetWorkState(JNIEnv *env, jobject self, jboolean a0)
{
    Call c = begin(env, "SetNetWorkState");
    arg_bool(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_CacheFile_nativeCallGetImageLocation(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    Call c = begin(env, "nativeCallGetImageLocation");
    arg_str(&c, env, a0);
    arg_str(&c, env, a1);
    finish(env, &c);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_DefaultConfig_GetGtBoardAdUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetGtBoardAdUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_DefaultConfig_GetGtBoardContentUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetGtBoardContentUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_DefaultConfig_GetFacebookLoginUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetFacebookLoginUrl", NULL);
}

JNIEXPORT jint JNICALL Java_com_fensaria_utility_DefaultConfig_GetSystemEnvironment(JNIEnv *env, jobject self)
{
    return get_int(env, "GetSystemEnvironment", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_DefaultConfig_GetCdnConfigDomain(JNIEnv *env, jobject self)
{
    return get_str(env, "GetCdnConfigDomain", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_DefaultConfig_GetGtConfigUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetGtConfigUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_DefaultConfig_GetGameConfigUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetGameConfigUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_FacebookAdapter_GetLastFbAccount(JNIEnv *env, jobject self)
{
    return get_str(env, "GetLastFbAccount", NULL);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_FacebookAdapter_JavaCallCHaveFbFriendsReceived(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "JavaCallCHaveFbFriendsReceived");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_PushNotificationClick(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "PushNotificationClick");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallLuaGameAppAutoLogout(JNIEnv *env, jobject self)
{
    Call c = begin(env, "JavaCallLuaGameAppAutoLogout");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallOnResumeGoToFriendTheme(JNIEnv *env, jobject self, jint a0)
{
    Call c = begin(env, "JavaCallOnResumeGoToFriendTheme");
    arg_int(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallOnResumeGoToShinyCard(JNIEnv *env, jobject self, jint a0, jint a1, jstring a2)
{
    Call c = begin(env, "JavaCallOnResumeGoToShinyCard");
    arg_int(&c, env, a0);
    arg_int(&c, env, a1);
    arg_str(&c, env, a2);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallOnResumeSerialExchangeAuto(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "JavaCallOnResumeSerialExchangeAuto");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallOnResumeAIOMechArgInfo(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "JavaCallOnResumeAIOMechArgInfo");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallLoadWeb(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "JavaCallLoadWeb");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallFullWeb(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "JavaCallFullWeb");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallCHaveAdReturn(JNIEnv *env, jobject self, jboolean a0)
{
    Call c = begin(env, "JavaCallCHaveAdReturn");
    arg_bool(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallConRewardedVideoAdLoaded(JNIEnv *env, jobject self)
{
    Call c = begin(env, "JavaCallConRewardedVideoAdLoaded");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallConRewardedVideoAdOpened(JNIEnv *env, jobject self)
{
    Call c = begin(env, "JavaCallConRewardedVideoAdOpened");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallConRewardedVideoStarted(JNIEnv *env, jobject self)
{
    Call c = begin(env, "JavaCallConRewardedVideoStarted");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallConRewardedVideoAdFailedToLoad(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "JavaCallConRewardedVideoAdFailedToLoad");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallConRewardedVideoAdClosed(JNIEnv *env, jobject self)
{
    Call c = begin(env, "JavaCallConRewardedVideoAdClosed");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallConRewarded(JNIEnv *env, jobject self, jint a0)
{
    Call c = begin(env, "JavaCallConRewarded");
    arg_int(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_JavaCallConRewardedVideoAdLeftApplication(JNIEnv *env, jobject self)
{
    Call c = begin(env, "JavaCallConRewardedVideoAdLeftApplication");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GameAppBase_NewPlayerOutFlowFromOnStart(JNIEnv *env, jobject self)
{
    Call c = begin(env, "NewPlayerOutFlowFromOnStart");
    finish(env, &c);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetAdmobReward(JNIEnv *env, jobject self)
{
    return get_str(env, "GetAdmobReward", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetIAPCallOfflineModeEnabeld(JNIEnv *env, jobject self)
{
    return get_str(env, "GetIAPCallOfflineModeEnabeld", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetIAPRemoveWebEnabeld(JNIEnv *env, jobject self)
{
    return get_str(env, "GetIAPRemoveWebEnabeld", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetIAPCurrencyLogEnabeld(JNIEnv *env, jobject self)
{
    return get_str(env, "GetIAPCurrencyLogEnabeld", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetIAPConsumeItemEnabeld(JNIEnv *env, jobject self)
{
    return get_str(env, "GetIAPConsumeItemEnabeld", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetIAPPostUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetIAPPostUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetIAPCheckPostUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetIAPCheckPostUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetFacebookRegisterUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetFacebookRegisterUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetFacebookRegisterCountUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetFacebookRegisterCountUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetRegisterUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetRegisterUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetNickNameRegisterUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetNickNameRegisterUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetNickNameRefererUrl(JNIEnv *env, jobject self)
{
    return get_str(env, "GetNickNameRefererUrl", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetBannerAdNewsIdentifier(JNIEnv *env, jobject self)
{
    return get_str(env, "GetBannerAdNewsIdentifier", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetBannerAdNewsIdentifierEn(JNIEnv *env, jobject self)
{
    return get_str(env, "GetBannerAdNewsIdentifierEn", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetBannerAdIdentifier(JNIEnv *env, jobject self)
{
    return get_str(env, "GetBannerAdIdentifier", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetBannerAdIdentifierEn(JNIEnv *env, jobject self)
{
    return get_str(env, "GetBannerAdIdentifierEn", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetFacebookAppId(JNIEnv *env, jobject self)
{
    return get_str(env, "GetFacebookAppId", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_GameConfig_GetBundleIdentifier(JNIEnv *env, jobject self)
{
    return get_str(env, "GetBundleIdentifier", NULL);
}

JNIEXPORT jint JNICALL Java_com_fensaria_utility_GameConfig_GetGameKind(JNIEnv *env, jobject self)
{
    return get_int(env, "GetGameKind", NULL);
}

JNIEXPORT jint JNICALL Java_com_fensaria_utility_GameConfig_GetClientType(JNIEnv *env, jobject self)
{
    return get_int(env, "GetClientType", NULL);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_GoogleLoginController_getGoogleLoginControlleraccessToken(JNIEnv *env, jobject self, jint a0, jstring a1, jstring a2, jstring a3)
{
    Call c = begin(env, "getGoogleLoginControlleraccessToken");
    arg_int(&c, env, a0);
    arg_str(&c, env, a1);
    arg_str(&c, env, a2);
    arg_str(&c, env, a3);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_LineLoginController_getLineLoginaccessToken(JNIEnv *env, jobject self, jboolean a0, jstring a1, jstring a2, jstring a3)
{
    Call c = begin(env, "getLineLoginaccessToken");
    arg_bool(&c, env, a0);
    arg_str(&c, env, a1);
    arg_str(&c, env, a2);
    arg_str(&c, env, a3);
    finish(env, &c);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_MultiLanguage_GetLocalizedStringWithCPlus(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    return get_str(env, "GetLocalizedStringWithCPlus", a0);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_NicknameRegister_nativeCallNotifyRegisterNicknameResult(JNIEnv *env, jobject self, jboolean a0)
{
    Call c = begin(env, "nativeCallNotifyRegisterNicknameResult");
    arg_bool(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UrlConnect_ClickBackButton(JNIEnv *env, jobject self)
{
    Call c = begin(env, "ClickBackButton");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UrlConnect_CallExitGame(JNIEnv *env, jobject self)
{
    Call c = begin(env, "CallExitGame");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UrlConnect_ForceLogout(JNIEnv *env, jobject self)
{
    Call c = begin(env, "ForceLogout");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UrlConnect_ShowAlert(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    Call c = begin(env, "ShowAlert");
    arg_str(&c, env, a0);
    arg_str(&c, env, a1);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UrlConnect_SendWebErrorCode(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "SendWebErrorCode");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_UrlConnect_GetEnvironmentStr(JNIEnv *env, jobject self)
{
    return get_str(env, "GetEnvironmentStr", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_UrlConnect_GetAccountStr(JNIEnv *env, jobject self)
{
    return get_str(env, "GetAccountStr", NULL);
}

JNIEXPORT jstring JNICALL Java_com_fensaria_utility_UrlConnect_GetIpStr(JNIEnv *env, jobject self)
{
    return get_str(env, "GetIpStr", NULL);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UrlConnect_SetIsAutoLoginFromLobby(JNIEnv *env, jobject self, jstring a0, jstring a1)
{
    Call c = begin(env, "SetIsAutoLoginFromLobby");
    arg_str(&c, env, a0);
    arg_str(&c, env, a1);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UrlConnect_SetLoginAccount(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "SetLoginAccount");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UrlConnect_ShowMessage(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "ShowMessage");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UrlConnect_OnGooglePlayPurchaseCancelled(JNIEnv *env, jobject self)
{
    Call c = begin(env, "OnGooglePlayPurchaseCancelled");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UrlConnect_SendOfflineModeReceipt(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "SendOfflineModeReceipt");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UserPictureChangerAvatar_onImagePick(JNIEnv *env, jobject self, jstring a0, jint a1, jint a2)
{
    Call c = begin(env, "onImagePick");
    arg_str(&c, env, a0);
    arg_int(&c, env, a1);
    arg_int(&c, env, a2);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UserPictureChangerAvatar_onCancelPickImage(JNIEnv *env, jobject self)
{
    Call c = begin(env, "onCancelPickImage");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UserPictureChangerAvatar_picSavedCallBack(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "picSavedCallBack");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UserPictureChangerAvatar_cancelCapturePic(JNIEnv *env, jobject self)
{
    Call c = begin(env, "cancelCapturePic");
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UserPictureChangerAvatar_OpenVirtualFace(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "OpenVirtualFace");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UserPictureChangerAvatar_onPhotoSourceChosen(JNIEnv *env, jobject self, jint a0)
{
    Call c = begin(env, "onPhotoSourceChosen");
    arg_int(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UserPictureChangerAvatar_onAddPhotoToAlbumResut(JNIEnv *env, jobject self, jboolean a0)
{
    Call c = begin(env, "onAddPhotoToAlbumResut");
    arg_bool(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_UserPictureChangerAvatar_onShareResut(JNIEnv *env, jobject self, jboolean a0)
{
    Call c = begin(env, "onShareResut");
    arg_bool(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_utility_WechatLoginController_getWechatLoginControlleraccessToken(JNIEnv *env, jobject self, jint a0, jstring a1, jstring a2, jstring a3, jstring a4)
{
    Call c = begin(env, "getWechatLoginControlleraccessToken");
    arg_int(&c, env, a0);
    arg_str(&c, env, a1);
    arg_str(&c, env, a2);
    arg_str(&c, env, a3);
    arg_str(&c, env, a4);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_SocialCenter_Yahoo_LoginFinish(JNIEnv *env, jobject self, jstring a0)
{
    Call c = begin(env, "LoginFinish");
    arg_str(&c, env, a0);
    finish(env, &c);
}

JNIEXPORT void JNICALL Java_com_fensaria_SocialCenter_Yahoo_SetConnectionState(JNIEnv *env, jobject self, jint a0)
{
    Call c = begin(env, "SetConnectionState");
    arg_int(&c, env, a0);
    finish(env, &c);
}
