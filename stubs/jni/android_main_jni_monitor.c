/*
 * Stand-in for the panel's native library libandroid_main_jni_monitor.so (the device firmware's
 * side of jni/JniWrapper). Every native answers plainly (0, success; a normal boot, condition 0,
 * that connects to the controller; the controller is on) and appends the call with its arguments
 * as a line to $MONITOR_DEVICE_DIR/jni.log, so that a person or a test sees what the service told
 * the device. It keeps the JniReceiver it is given and calls nothing back.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static jobject receiver;

static void logcall(const char *format, ...)
{
	const char *dir = getenv("MONITOR_DEVICE_DIR");
	char path[4096];
	FILE *log;
	va_list args;

	if (dir == NULL) {
		return;
	}
	snprintf(path, sizeof(path), "%s/jni.log", dir);
	log = fopen(path, "a");
	if (log == NULL) {
		return;
	}
	va_start(args, format);
	vfprintf(log, format, args);
	va_end(args);
	fputc('\n', log);
	fclose(log);
}

#define NATIVE(ret, name) JNIEXPORT ret JNICALL Java_jp_co_velralio_advop_monitorservice_jni_JniWrapper_##name

NATIVE(jint, androidSetWatchdog)(JNIEnv *env, jclass cls, jint type)
{
	logcall("androidSetWatchdog(%d)", type);
	return 0;
}

NATIVE(jint, androidGetSdmode)(JNIEnv *env, jclass cls)
{
	logcall("androidGetSdmode()");
	return 1; /* CONTROLLER_ON */
}

NATIVE(void, androidRegisterReceiver)(JNIEnv *env, jclass cls, jobject jniReceiver)
{
	logcall("androidRegisterReceiver()");
	if (receiver != NULL) {
		(*env)->DeleteGlobalRef(env, receiver);
	}
	receiver = jniReceiver == NULL ? NULL : (*env)->NewGlobalRef(env, jniReceiver);
}

NATIVE(void, androidStartNativeWatcher__I)(JNIEnv *env, jclass cls, jint bootCondition)
{
	logcall("androidStartNativeWatcher(%d)", bootCondition);
}

NATIVE(void, androidStartNativeWatcher__)(JNIEnv *env, jclass cls)
{
	logcall("androidStartNativeWatcher()");
}

NATIVE(jint, androidGetBootCondition)(JNIEnv *env, jclass cls, jboolean isQuickBoot)
{
	/* 0, or the number in $MONITOR_DEVICE_DIR/boot_condition where a test wrote one (4: quick boot) */
	const char *dir = getenv("MONITOR_DEVICE_DIR");
	char path[4096];
	FILE *file;
	int condition = 0;

	logcall("androidGetBootCondition(%d)", isQuickBoot);
	if (dir != NULL) {
		snprintf(path, sizeof(path), "%s/boot_condition", dir);
		file = fopen(path, "r");
		if (file != NULL) {
			if (fscanf(file, "%d", &condition) != 1) {
				condition = 0;
			}
			fclose(file);
		}
	}
	return condition;
}

NATIVE(void, androidStartShutdown)(JNIEnv *env, jclass cls, jint isReboot)
{
	logcall("androidStartShutdown(%d)", isReboot);
}

NATIVE(void, androidSetColdBootOnce)(JNIEnv *env, jclass cls)
{
	logcall("androidSetColdBootOnce()");
}

NATIVE(void, androidStartShutdownSequence)(JNIEnv *env, jclass cls)
{
	logcall("androidStartShutdownSequence()");
}

NATIVE(void, androidNotifyShutdown)(JNIEnv *env, jclass cls, jint shutdownMode)
{
	logcall("androidNotifyShutdown(%d)", shutdownMode);
}

NATIVE(void, androidNotifyShutdownWindowDisplayed)(JNIEnv *env, jclass cls)
{
	logcall("androidNotifyShutdownWindowDisplayed()");
}

NATIVE(void, androidNotifyKeyExtInfo)(JNIEnv *env, jclass cls, jint pushed, jint count)
{
	logcall("androidNotifyKeyExtInfo(%d,%d)", pushed, count);
}

NATIVE(void, androidNotifyKeyStopInfo)(JNIEnv *env, jclass cls, jint pushed)
{
	logcall("androidNotifyKeyStopInfo(%d)", pushed);
}

NATIVE(void, androidNotifyKeyBackInfo)(JNIEnv *env, jclass cls, jint pushed)
{
	logcall("androidNotifyKeyBackInfo(%d)", pushed);
}

NATIVE(void, androidNotifyShutdownReady)(JNIEnv *env, jclass cls, jboolean isReady)
{
	logcall("androidNotifyShutdownReady(%d)", isReady);
}

NATIVE(void, androidSetBootModeResponse)(JNIEnv *env, jclass cls, jint mode)
{
	logcall("androidSetBootModeResponse(%d)", mode);
}

NATIVE(void, androidNotifyPrepareNetworkDisconnect)(JNIEnv *env, jclass cls)
{
	logcall("androidNotifyPrepareNetworkDisconnect()");
}

NATIVE(void, androidNotifyNetworkDisconnectConfirm)(JNIEnv *env, jclass cls)
{
	logcall("androidNotifyNetworkDisconnectConfirm()");
}

NATIVE(void, androidResetOnWakeup)(JNIEnv *env, jclass cls, jint count)
{
	logcall("androidResetOnWakeup(%d)", count);
}

NATIVE(void, androidStartUnitBootShutdown)(JNIEnv *env, jclass cls)
{
	logcall("androidStartUnitBootShutdown()");
}

/* For the stand-in's Java side (stubs/test NativeStandIn): the JniReceiver the service handed
 * over, so that a test can make the callbacks the device would make. */
JNIEXPORT jobject JNICALL Java_jp_co_velralio_advop_stubs_NativeStandIn_receiver(JNIEnv *env, jclass cls)
{
	return receiver;
}
