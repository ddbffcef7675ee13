/*
 * Stand-in for the native side of the Cocos2d-x and Unreal games and of the C++ consent bridge
 * (the engines cannot be had here). It implements every native callback the SDK's bridge classes
 * declare by recording the call as "Class.method(arg, ...)"; stub.engine.NativeEngine reads the
 * record back.
 */
#include <jni.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **calls = NULL;
static int count = 0;
static int capacity = 0;

static void record(JNIEnv *env, const char *cls, const char *name, int argc, jstring *args) {
    cls = strrchr(cls, '_') + 1;
    size_t len = strlen(cls) + strlen(name) + 4;
    const char *texts[3];
    for (int i = 0; i < argc; i++) {
        texts[i] = args[i] ? (*env)->GetStringUTFChars(env, args[i], NULL) : "null";
        len += strlen(texts[i]) + 1;
    }
    char *line = malloc(len);
    strcpy(line, cls);
    strcat(line, ".");
    strcat(line, name);
    strcat(line, "(");
    for (int i = 0; i < argc; i++) {
        if (i > 0) {
            strcat(line, ",");
        }
        strcat(line, texts[i]);
        if (args[i]) {
            (*env)->ReleaseStringUTFChars(env, args[i], texts[i]);
        }
    }
    strcat(line, ")");
    pthread_mutex_lock(&lock);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 16;
        calls = realloc(calls, capacity * sizeof(char *));
    }
    calls[count++] = line;
    pthread_mutex_unlock(&lock);
}

#define CB0(cls, name) JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self) { \
    record(env, #cls, #name, 0, NULL); }
#define CB1(cls, name) JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self, jstring a) { \
    jstring args[] = {a}; record(env, #cls, #name, 1, args); }
#define CB2(cls, name) JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self, jstring a, jstring b) { \
    jstring args[] = {a, b}; record(env, #cls, #name, 2, args); }
#define CB3(cls, name) JNIEXPORT void JNICALL Java_##cls##_##name(JNIEnv *env, jobject self, jstring a, jstring b, jstring c) { \
    jstring args[] = {a, b, c}; record(env, #cls, #name, 3, args); }

#define COMMON ad_helper_openbidding_BidmadCommon
#define ADFREE ad_helper_openbidding_AdFreeInformation
#define COCOS_BANNER ad_helper_openbidding_adview_Cocos2dxAdView
#define COCOS_INTERSTITIAL ad_helper_openbidding_interstitial_Cocos2dxInterstitial
#define COCOS_REWARD ad_helper_openbidding_reward_Cocos2dxReward
#define UNREAL_INTERSTITIAL ad_helper_openbidding_interstitial_UnrealInterstitial
#define UNREAL_REWARD ad_helper_openbidding_reward_UnrealReward
#define CONSENT com_prilatec_sdk_userinfo_consent_GoogleGDPRConsent
#define EXPAND(m, cls, name) m(cls, name)

EXPAND(CB1, COMMON, onInitializedCb)
EXPAND(CB1, ADFREE, onAdFreeCb)

EXPAND(CB1, COCOS_BANNER, onLoadAdCb)
EXPAND(CB2, COCOS_BANNER, onLoadFailAdCb)

EXPAND(CB1, COCOS_INTERSTITIAL, onLoadAdCb)
EXPAND(CB1, COCOS_INTERSTITIAL, onShowAdCb)
EXPAND(CB2, COCOS_INTERSTITIAL, onLoadFailAdCb)
EXPAND(CB1, COCOS_INTERSTITIAL, onCloseAdCb)

EXPAND(CB1, COCOS_REWARD, onLoadAdCb)
EXPAND(CB1, COCOS_REWARD, onShowAdCb)
EXPAND(CB1, COCOS_REWARD, onCloseAdCb)
EXPAND(CB1, COCOS_REWARD, onSkipAdCb)
EXPAND(CB2, COCOS_REWARD, onLoadFailAdCb)
EXPAND(CB1, COCOS_REWARD, onCompleteAdCb)

EXPAND(CB2, UNREAL_INTERSTITIAL, onLoadAdCb)
EXPAND(CB2, UNREAL_INTERSTITIAL, onShowAdCb)
EXPAND(CB3, UNREAL_INTERSTITIAL, onLoadFailAdCb)
EXPAND(CB2, UNREAL_INTERSTITIAL, onCloseAdCb)

EXPAND(CB2, UNREAL_REWARD, onLoadAdCb)
EXPAND(CB2, UNREAL_REWARD, onShowAdCb)
EXPAND(CB3, UNREAL_REWARD, onLoadFailAdCb)
EXPAND(CB2, UNREAL_REWARD, onCompleteAdCb)
EXPAND(CB2, UNREAL_REWARD, onCloseAdCb)
EXPAND(CB2, UNREAL_REWARD, onSkippedAdCb)

EXPAND(CB0, CONSENT, onConsentInfoUpdateSuccessCb)
EXPAND(CB1, CONSENT, onConsentInfoUpdateFailureCb)
EXPAND(CB0, CONSENT, onConsentFormLoadSuccessCb)
EXPAND(CB1, CONSENT, onConsentFormLoadFailureCb)
EXPAND(CB1, CONSENT, onConsentFormDismissedCb)

JNIEXPORT jobjectArray JNICALL Java_stub_engine_NativeEngine_calls(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jobjectArray array = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, calls[i]));
    }
    pthread_mutex_unlock(&lock);
    return array;
}

JNIEXPORT void JNICALL Java_stub_engine_NativeEngine_clear(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < count; i++) {
        free(calls[i]);
    }
    count = 0;
    pthread_mutex_unlock(&lock);
}
