/*
 * Stand-in for the game engine's native side (the engine itself can't be had here).
 * Implements every `native` method the plug-ins declare: the asset-pack bridge's ten callbacks and
 * CMPProvider.nativeCMPCallback. Each call is recorded as one line, "name(arg, arg, ...)", with
 * string arrays as [a,b]; com.epicgames.unreal.NativeCalls.take() hands the lines to Java and
 * clears them, so the examples can print the calls and the tests can assert them.
 */
#include <jni.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char **lines;
static int count, capacity;

static void record(const char *fmt, ...) {
    char buf[4096];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(buf, sizeof buf, fmt, ap);
    va_end(ap);
    pthread_mutex_lock(&lock);
    if (count == capacity) {
        capacity = capacity ? capacity * 2 : 16;
        lines = realloc(lines, capacity * sizeof *lines);
    }
    lines[count++] = strdup(buf);
    pthread_mutex_unlock(&lock);
}

/* Writes "[a,b]" (or "null") for a Java String[] into out. */
static void joinNames(JNIEnv *env, jobjectArray names, char *out, size_t size) {
    if (names == NULL) {
        snprintf(out, size, "null");
        return;
    }
    size_t used = (size_t) snprintf(out, size, "[");
    jsize n = (*env)->GetArrayLength(env, names);
    for (jsize i = 0; i < n && used < size; i++) {
        jstring s = (jstring) (*env)->GetObjectArrayElement(env, names, i);
        const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
        used += (size_t) snprintf(out + used, size - used, "%s%s", i ? "," : "", c ? c : "null");
        if (c) (*env)->ReleaseStringUTFChars(env, s, c);
    }
    if (used < size) snprintf(out + used, size - used, "]");
}

/* Copies a Java String (or "null") into out. */
static void copyString(JNIEnv *env, jstring s, char *out, size_t size) {
    const char *c = s ? (*env)->GetStringUTFChars(env, s, NULL) : NULL;
    snprintf(out, size, "%s", c ? c : "null");
    if (c) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define BRIDGE(name) Java_com_elvetia_androidgooglepad_AndroidGooglePADBridge_##name

JNIEXPORT void JNICALL BRIDGE(nativeOnCancelCompleted)(JNIEnv *env, jobject self, jlong handle, jint generation, jobjectArray packs) {
    char p[2048]; joinNames(env, packs, p, sizeof p);
    record("nativeOnCancelCompleted(%lld, %d, %s)", (long long) handle, generation, p);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnCancelFailed)(JNIEnv *env, jobject self, jlong handle, jint generation, jobjectArray packs, jint error) {
    char p[2048]; joinNames(env, packs, p, sizeof p);
    record("nativeOnCancelFailed(%lld, %d, %s, %d)", (long long) handle, generation, p, error);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnConfirmationDialogCompleted)(JNIEnv *env, jobject self, jlong handle, jint generation, jlong requestId, jint result, jint error) {
    record("nativeOnConfirmationDialogCompleted(%lld, %d, %lld, %d, %d)", (long long) handle, generation, (long long) requestId, result, error);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnDownloadFailed)(JNIEnv *env, jobject self, jlong handle, jint generation, jobjectArray packs, jint error) {
    char p[2048]; joinNames(env, packs, p, sizeof p);
    record("nativeOnDownloadFailed(%lld, %d, %s, %d)", (long long) handle, generation, p, error);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnDownloadStarted)(JNIEnv *env, jobject self, jlong handle, jint generation, jobjectArray packs) {
    char p[2048]; joinNames(env, packs, p, sizeof p);
    record("nativeOnDownloadStarted(%lld, %d, %s)", (long long) handle, generation, p);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnPackStateUpdated)(JNIEnv *env, jobject self, jlong handle, jint generation, jstring pack, jint status, jint error, jlong bytes, jlong total, jint percent) {
    char p[512]; copyString(env, pack, p, sizeof p);
    record("nativeOnPackStateUpdated(%lld, %d, %s, %d, %d, %lld, %lld, %d)", (long long) handle, generation, p, status, error, (long long) bytes, (long long) total, percent);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnPackCancellationObserved)(JNIEnv *env, jobject self, jlong handle, jint generation, jstring pack, jint status, jint error, jlong bytes, jlong total, jint percent, jlong observedAtMs) {
    char p[512]; copyString(env, pack, p, sizeof p);
    record("nativeOnPackCancellationObserved(%lld, %d, %s, %d, %d, %lld, %lld, %d, %lld)", (long long) handle, generation, p, status, error, (long long) bytes, (long long) total, percent, (long long) observedAtMs);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnPackStatesQueryCompleted)(JNIEnv *env, jobject self, jlong handle, jint generation, jlong requestId, jboolean success, jint error, jobjectArray packs) {
    char p[2048]; joinNames(env, packs, p, sizeof p);
    record("nativeOnPackStatesQueryCompleted(%lld, %d, %lld, %s, %d, %s)", (long long) handle, generation, (long long) requestId, success ? "true" : "false", error, p);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnRemovalCompleted)(JNIEnv *env, jobject self, jlong handle, jint generation, jstring pack) {
    char p[512]; copyString(env, pack, p, sizeof p);
    record("nativeOnRemovalCompleted(%lld, %d, %s)", (long long) handle, generation, p);
}

JNIEXPORT void JNICALL BRIDGE(nativeOnRemovalFailed)(JNIEnv *env, jobject self, jlong handle, jint generation, jstring pack, jint error) {
    char p[512]; copyString(env, pack, p, sizeof p);
    record("nativeOnRemovalFailed(%lld, %d, %s, %d)", (long long) handle, generation, p, error);
}

JNIEXPORT void JNICALL Java_net_elvetia_plugins_cmp_CMPProvider_nativeCMPCallback(JNIEnv *env, jclass cls, jlong callback, jint state, jint buttonAction) {
    record("nativeCMPCallback(%lld, %d, %d)", (long long) callback, state, buttonAction);
}

JNIEXPORT jobjectArray JNICALL Java_com_epicgames_unreal_NativeCalls_take(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    jobjectArray out = (*env)->NewObjectArray(env, count, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < count; i++) {
        (*env)->SetObjectArrayElement(env, out, i, (*env)->NewStringUTF(env, lines[i]));
        free(lines[i]);
    }
    count = 0;
    pthread_mutex_unlock(&lock);
    return out;
}
