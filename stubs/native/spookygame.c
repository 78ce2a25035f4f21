/*
 * Stand-in for the game's native engine, libspookygame, built by gcc at build
 * time (as libspookygame.so) for the Robolectric tests and the start.
 *
 * It implements, as JNI functions, only the native methods that the Java code
 * calls. Every call is reported as one INFO line under the tag "spookygame"
 * through android.util.Log, as  name(arg, arg, ...)  (strings as given, String[]
 * as [a, b], other objects as obj, null as null, floats with two decimals), and
 * answers plainly:
 *   nativeGetAssetsFileNumber 1, nativeGetAssetsUnpackedSize 1048576,
 *   nativeMenuBack false, nativeIsFree / nativeJavaBannerAdsEnabled /
 *   nativeShouldShowBannerCurrently / nativeIsMusicEnabled true,
 *   nativeTryToProcessFCM / nativeTryToProcessUri false,
 *   nativeCheckIfAdIsAllowed "" (allowed), nativeGetRegisteredNotificationTypes
 *   an empty array, nativeGetGameConfigValueAsString its default_value.
 * Each answer is overridden, at each call, by the Java system property
 * spookygame.<method name> when it is set: "true"/"false" for booleans, a decimal
 * number for ints, the text itself for strings, and comma-separated types for
 * nativeGetRegisteredNotificationTypes (empty text: no types).
 *
 * Every JNI name here is Java_com_selnedor_game_<package>_<Class>_<method>; the
 * method name, taken from the function's own name after its last '_', is both
 * what is logged and the property's suffix.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define JNI(ret, cls, m) JNIEXPORT ret JNICALL Java_com_selnedor_game_##cls##_##m

/* One reported call: the line being built, and the method it is about. */
typedef struct {
	JNIEnv *e;
	const char *name;
	char *s;
	size_t n, cap;
	int argc;
} Call;

static void put(Call *c, const char *t)
{
	size_t l = strlen(t);
	if (c->n + l + 1 > c->cap) {
		char *s = realloc(c->s, c->cap = (c->n + l + 1) * 2);
		if (!s) return;
		c->s = s;
	}
	memcpy(c->s + c->n, t, l + 1);
	c->n += l;
}

static Call call(JNIEnv *e, const char *func)
{
	Call c = { e, strrchr(func, '_') + 1, NULL, 0, 0, 0 };
	put(&c, c.name);
	put(&c, "(");
	return c;
}

static void sep(Call *c) { if (c->argc++) put(c, ", "); }

static void a_int(Call *c, jlong v) { char t[32]; snprintf(t, sizeof t, "%lld", (long long)v); sep(c); put(c, t); }

static void a_bool(Call *c, jboolean v) { sep(c); put(c, v ? "true" : "false"); }

static void a_obj(Call *c, jobject o) { sep(c); put(c, o ? "obj" : "null"); }

static void a_flt(Call *c, double v)
{
	char t[64], *p;
	snprintf(t, sizeof t, "%.2f", v);
	for (p = t; *p; p++) if (*p == ',') *p = '.';	/* whatever the C locale's decimal point */
	sep(c);
	put(c, t);
}

static void put_str(Call *c, jstring s)
{
	const char *u;
	if (!s) { put(c, "null"); return; }
	u = (*c->e)->GetStringUTFChars(c->e, s, NULL);
	put(c, u ? u : "");
	if (u) (*c->e)->ReleaseStringUTFChars(c->e, s, u);
}

static void a_str(Call *c, jstring s) { sep(c); put_str(c, s); }

static void a_arr(Call *c, jobjectArray a)
{
	jsize i, n;
	sep(c);
	if (!a) { put(c, "null"); return; }
	n = (*c->e)->GetArrayLength(c->e, a);
	put(c, "[");
	for (i = 0; i < n; i++) {
		jstring s = (*c->e)->GetObjectArrayElement(c->e, a, i);
		if (i) put(c, ", ");
		put_str(c, s);
		if (s) (*c->e)->DeleteLocalRef(c->e, s);
	}
	put(c, "]");
}

/* Ends the line and logs it: Log.i("spookygame", line), or stderr without Log. */
static void done(Call *c)
{
	JNIEnv *e = c->e;
	jclass log;
	put(c, ")");
	log = (*e)->FindClass(e, "android/util/Log");
	if (log) {
		jmethodID i = (*e)->GetStaticMethodID(e, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
		jstring tag = (*e)->NewStringUTF(e, "spookygame"), msg = (*e)->NewStringUTF(e, c->s ? c->s : "");
		if (i && tag && msg) (*e)->CallStaticIntMethod(e, log, i, tag, msg);
		(*e)->DeleteLocalRef(e, tag);
		(*e)->DeleteLocalRef(e, msg);
		(*e)->DeleteLocalRef(e, log);
	}
	if ((*e)->ExceptionCheck(e)) {
		(*e)->ExceptionClear(e);
		fprintf(stderr, "spookygame: %s\n", c->s ? c->s : "");
	}
	free(c->s);
	c->s = NULL;
}

/* System.getProperty("spookygame.<name>"), or NULL when unset. */
static jstring prop(Call *c)
{
	JNIEnv *e = c->e;
	char key[128];
	jclass sys = (*e)->FindClass(e, "java/lang/System");
	jmethodID gp = (*e)->GetStaticMethodID(e, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
	jstring k, v;
	snprintf(key, sizeof key, "spookygame.%s", c->name);
	k = (*e)->NewStringUTF(e, key);
	v = (*e)->CallStaticObjectMethod(e, sys, gp, k);
	if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionClear(e); v = NULL; }
	(*e)->DeleteLocalRef(e, k);
	(*e)->DeleteLocalRef(e, sys);
	return v;
}

static jboolean ans_bool(Call *c, jboolean dflt)
{
	jstring v = prop(c);
	const char *u;
	if (!v) return dflt;
	if (!(u = (*c->e)->GetStringUTFChars(c->e, v, NULL))) return dflt;
	if (!strcasecmp(u, "true")) dflt = JNI_TRUE;
	else if (!strcasecmp(u, "false")) dflt = JNI_FALSE;
	(*c->e)->ReleaseStringUTFChars(c->e, v, u);
	return dflt;
}

static jint ans_int(Call *c, jint dflt)
{
	jstring v = prop(c);
	const char *u;
	char *end;
	long long n;
	if (!v) return dflt;
	if (!(u = (*c->e)->GetStringUTFChars(c->e, v, NULL))) return dflt;
	n = strtoll(u, &end, 10);
	if (end != u && *end == '\0') dflt = (jint)n;
	(*c->e)->ReleaseStringUTFChars(c->e, v, u);
	return dflt;
}

static jstring ans_str(Call *c, jstring dflt)
{
	jstring v = prop(c);
	return v ? v : dflt;
}

/* The property split on commas (each piece trimmed of spaces); unset: no types. */
static jobjectArray ans_list(Call *c)
{
	JNIEnv *e = c->e;
	jstring v = prop(c);
	const char *got = v ? (*e)->GetStringUTFChars(e, v, NULL) : NULL, *u = got ? got : "", *p, *q;
	jsize n = 0, i = 0;
	jclass str = (*e)->FindClass(e, "java/lang/String");
	jobjectArray a;
	if (*u) for (n = 1, p = u; *p; p++) n += *p == ',';
	a = (*e)->NewObjectArray(e, n, str, NULL);
	for (p = u; a && i < n; i++, p = q + 1) {
		const char *b = p, *z;
		char *piece;
		jstring s;
		for (q = p; *q && *q != ','; q++) ;
		for (z = q; z > b && z[-1] == ' '; z--) ;
		while (b < z && *b == ' ') b++;
		piece = strndup(b, (size_t)(z - b));
		s = (*e)->NewStringUTF(e, piece ? piece : "");
		free(piece);
		(*e)->SetObjectArrayElement(e, a, i, s);
		(*e)->DeleteLocalRef(e, s);
	}
	if (got) (*e)->ReleaseStringUTFChars(e, v, got);
	return a;
}

/* ---- com.selnedor.game.shared.GameActivityBaseCore ---- */

JNI(void, shared_GameActivityBaseCore, nativeInit)(JNIEnv *e, jobject o, jobject assets, jstring data_path, jstring writable_path, jstring external_path, jstring locale, jstring package_names, jint max_dim)
{ Call c = call(e, __func__); a_obj(&c, assets); a_str(&c, data_path); a_str(&c, writable_path); a_str(&c, external_path); a_str(&c, locale); a_str(&c, package_names); a_int(&c, max_dim); done(&c); }

JNI(jint, shared_GameActivityBaseCore, nativeGetAssetsFileNumber)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); return ans_int(&c, 1); }

JNI(jint, shared_GameActivityBaseCore, nativeGetAssetsUnpackedSize)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); return ans_int(&c, 1048576); }

JNI(void, shared_GameActivityBaseCore, nativeInitGL)(JNIEnv *e, jobject o, jint width, jint height)
{ Call c = call(e, __func__); a_int(&c, width); a_int(&c, height); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeDrawFrame)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeYield)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativePause)(JNIEnv *e, jobject o, jboolean is_screen_on)
{ Call c = call(e, __func__); a_bool(&c, is_screen_on); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeResume)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeStop)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeOnLowMemory)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeOnGameActivityDestroy)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeAccelerated)(JNIEnv *e, jobject o, jfloat x, jfloat y, jfloat z)
{ Call c = call(e, __func__); a_flt(&c, x); a_flt(&c, y); a_flt(&c, z); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeOrientationChanged)(JNIEnv *e, jobject o, jfloat x, jfloat y, jfloat z)
{ Call c = call(e, __func__); a_flt(&c, x); a_flt(&c, y); a_flt(&c, z); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeSendEvent)(JNIEnv *e, jobject o, jint type, jint p, jfloat x, jfloat y)
{ Call c = call(e, __func__); a_int(&c, type); a_int(&c, p); a_flt(&c, x); a_flt(&c, y); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeContextMenu)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(jboolean, shared_GameActivityBaseCore, nativeMenuBack)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); return ans_bool(&c, JNI_FALSE); }

JNI(jboolean, shared_GameActivityBaseCore, nativeIsFree)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); return ans_bool(&c, JNI_TRUE); }

JNI(jboolean, shared_GameActivityBaseCore, nativeIsMusicEnabled)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); return ans_bool(&c, JNI_TRUE); }

JNI(jboolean, shared_GameActivityBaseCore, nativeJavaBannerAdsEnabled)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); return ans_bool(&c, JNI_TRUE); }

JNI(jboolean, shared_GameActivityBaseCore, nativeShouldShowBannerCurrently)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); return ans_bool(&c, JNI_TRUE); }

JNI(void, shared_GameActivityBaseCore, nativeOnRequestPermissionsResult)(JNIEnv *e, jobject o, jint request_code, jstring permission, jboolean granted)
{ Call c = call(e, __func__); a_int(&c, request_code); a_str(&c, permission); a_bool(&c, granted); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeShowPermissionRequestExplanation)(JNIEnv *e, jobject o, jstring permission, jint request_code)
{ Call c = call(e, __func__); a_str(&c, permission); a_int(&c, request_code); done(&c); }

JNI(jstring, shared_GameActivityBaseCore, nativeGetGameConfigValueAsString)(JNIEnv *e, jobject o, jstring property_name, jstring default_value)
{ Call c = call(e, __func__); a_str(&c, property_name); a_str(&c, default_value); done(&c); return ans_str(&c, default_value); }

JNI(jobjectArray, shared_GameActivityBaseCore, nativeGetRegisteredNotificationTypes)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); return ans_list(&c); }

JNI(void, shared_GameActivityBaseCore, nativeOnPurchaseStateChanged)(JNIEnv *e, jobject o, jstring product_name, jint state)
{ Call c = call(e, __func__); a_str(&c, product_name); a_int(&c, state); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeOnJSONPostRequestCompleted)(JNIEnv *e, jobject o, jboolean success, jstring response)
{ Call c = call(e, __func__); a_bool(&c, success); a_str(&c, response); done(&c); }

/* Redeclared (@Override) by GameActivityBase, whose functions below are the ones an instance call
 * reaches; these stay for a call made through GameActivityBaseCore's own declaration. */
JNI(void, shared_GameActivityBaseCore, nativeSetChartboost)(JNIEnv *e, jobject o, jstring app_id, jstring app_signature)
{ Call c = call(e, __func__); a_str(&c, app_id); a_str(&c, app_signature); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeChartboostDidCompleteRewardedVideo)(JNIEnv *e, jobject o, jint reward)
{ Call c = call(e, __func__); a_int(&c, reward); done(&c); }

JNI(void, shared_GameActivityBaseCore, nativeChartboostFailedRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

/* ---- com.selnedor.game.shared.GameActivityBase ---- */

JNI(void, shared_GameActivityBase, nativeSetChartboost)(JNIEnv *e, jobject o, jstring app_id, jstring app_signature)
{ Call c = call(e, __func__); a_str(&c, app_id); a_str(&c, app_signature); done(&c); }

JNI(void, shared_GameActivityBase, nativeChartboostDidCacheRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, shared_GameActivityBase, nativeChartboostDidCompleteRewardedVideo)(JNIEnv *e, jobject o, jint reward)
{ Call c = call(e, __func__); a_int(&c, reward); done(&c); }

JNI(void, shared_GameActivityBase, nativeChartboostFailedRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(jstring, shared_GameActivityBase, nativeCheckIfAdIsAllowed)(JNIEnv *e, jobject o, jstring data, jint width, jint height, jfloat aspect, jboolean allow_vertical, jstring provider)
{ Call c = call(e, __func__); a_str(&c, data); a_int(&c, width); a_int(&c, height); a_flt(&c, aspect); a_bool(&c, allow_vertical); a_str(&c, provider); done(&c); return ans_str(&c, (*e)->NewStringUTF(e, "")); }

/* ---- com.selnedor.game.shared.PaperWebViewClient ---- */

JNI(void, shared_PaperWebViewClient, nativeProcessURLRequest)(JNIEnv *e, jobject o, jstring scheme, jstring host, jstring path, jstring query)
{ Call c = call(e, __func__); a_str(&c, scheme); a_str(&c, host); a_str(&c, path); a_str(&c, query); done(&c); }

JNI(void, shared_PaperWebViewClient, nativeProcessLocalURL)(JNIEnv *e, jobject o, jstring url)
{ Call c = call(e, __func__); a_str(&c, url); done(&c); }

/* ---- com.selnedor.game.ge.GameEngineActivity ---- */

JNI(void, ge_GameEngineActivity, nativeOnTokenRefresh)(JNIEnv *e, jobject o, jboolean registered, jstring token)
{ Call c = call(e, __func__); a_bool(&c, registered); a_str(&c, token); done(&c); }

JNI(jboolean, ge_GameEngineActivity, nativeTryToProcessFCM)(JNIEnv *e, jobject o, jobjectArray keys, jboolean app_in_front)
{ Call c = call(e, __func__); a_arr(&c, keys); a_bool(&c, app_in_front); done(&c); return ans_bool(&c, JNI_FALSE); }

JNI(jboolean, ge_GameEngineActivity, nativeTryToProcessUri)(JNIEnv *e, jobject o, jobjectArray keys)
{ Call c = call(e, __func__); a_arr(&c, keys); done(&c); return ans_bool(&c, JNI_FALSE); }

JNI(void, ge_GameEngineActivity, nativeOnBackupRestoreFinished)(JNIEnv *e, jobject o, jboolean success)
{ Call c = call(e, __func__); a_bool(&c, success); done(&c); }

/* ---- com.selnedor.game.util ---- */

JNI(void, util_FileDownloadManagerBase, nativeOnOneDownloadSucceeded)(JNIEnv *e, jobject o, jint id, jstring url, jstring path)
{ Call c = call(e, __func__); a_int(&c, id); a_str(&c, url); a_str(&c, path); done(&c); }

JNI(void, util_FileDownloadManagerBase, nativeOnOneDownloadFailed)(JNIEnv *e, jobject o, jint id, jstring url, jstring path)
{ Call c = call(e, __func__); a_int(&c, id); a_str(&c, url); a_str(&c, path); done(&c); }

JNI(void, util_ShareSupport, nativeOnShareExecuted)(JNIEnv *e, jobject o, jboolean success)
{ Call c = call(e, __func__); a_bool(&c, success); done(&c); }

JNI(void, util_ImagePicker, nativeOnImagePicked)(JNIEnv *e, jobject o, jstring path)
{ Call c = call(e, __func__); a_str(&c, path); done(&c); }

/* ---- com.selnedor.game.ads ---- */

JNI(void, ads_AdMobSDKSupport, nativeSetAdMob)(JNIEnv *e, jobject o, jobjectArray keys)
{ Call c = call(e, __func__); a_arr(&c, keys); done(&c); }

JNI(void, ads_AdMobSDKSupport, nativeAdMobDidCompleteInterstitialAd)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_AdMobSDKSupport, nativeAdMobFailedInterstitialAd)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_AdMobSDKSupport, nativeAdMobDidCompleteInterstitialVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_AdMobSDKSupport, nativeAdMobFailedInterstitialVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_AdMobSDKSupport, nativeAdMobDidCacheRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_AdMobSDKSupport, nativeAdMobDidCompleteRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_AdMobSDKSupport, nativeAdMobFailedRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_FacebookAdSDKSupport, jniOnAdLoaded)(JNIEnv *e, jobject o, jstring placement)
{ Call c = call(e, __func__); a_str(&c, placement); done(&c); }

JNI(void, ads_FacebookAdSDKSupport, jniOnAdError)(JNIEnv *e, jobject o, jstring placement)
{ Call c = call(e, __func__); a_str(&c, placement); done(&c); }

JNI(void, ads_FacebookAdSDKSupport, jniOnAdClicked)(JNIEnv *e, jobject o, jstring placement)
{ Call c = call(e, __func__); a_str(&c, placement); done(&c); }

JNI(void, ads_FacebookRewardedVideoAdController, nativeDidCacheRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_FacebookRewardedVideoAdController, nativeDidCompleteRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_FacebookRewardedVideoAdController, nativeFailedRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_MyTargetSDKSupport, jniOnAdLoaded)(JNIEnv *e, jobject o, jint placement)
{ Call c = call(e, __func__); a_int(&c, placement); done(&c); }

JNI(void, ads_MyTargetSDKSupport, jniOnAdError)(JNIEnv *e, jobject o, jint placement)
{ Call c = call(e, __func__); a_int(&c, placement); done(&c); }

JNI(void, ads_MyTargetSDKSupport, jniOnAdClicked)(JNIEnv *e, jobject o, jint placement)
{ Call c = call(e, __func__); a_int(&c, placement); done(&c); }

JNI(void, ads_MyTargetRewardedVideoAdController, nativeDidCacheRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_MyTargetRewardedVideoAdController, nativeDidCompleteRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_MyTargetRewardedVideoAdController, nativeFailedRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_UnityAdsSDKSupport, nativeUnityAdsDidCompleteRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }

JNI(void, ads_UnityAdsSDKSupport, nativeUnityAdsFailedRewardedVideo)(JNIEnv *e, jobject o)
{ Call c = call(e, __func__); done(&c); }
