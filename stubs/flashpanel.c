/*
 * Stand-in for the native library of FlashPanel. On Windows that library hosts the Flash
 * player control in the canvas's window; this one plays no movie. It hands out handles and
 * control ids, tells the canvas that its control exists, answers each call into the movie with
 * the call's own arguments, and writes one line to stderr for each call.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

static JavaVM *vm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static jobject *canvases; /* indexed by handle - 1 */
static int handleCount;
static int controlCount;
static char *messWait; /* indexed by instance id */
static int messWaitCount;

struct notice {
  jobject canvas;
  int instanceId;
};

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *javaVm, void *reserved) {
  vm = javaVm;
  return JNI_VERSION_1_6;
}

JNIEXPORT jint JNICALL Java_com_elreria_jflashplayer_FlashPanel_getHWND(JNIEnv *env, jclass cls,
    jobject canvas, jstring jawtPath) {
  pthread_mutex_lock(&lock);
  canvases = realloc(canvases, (handleCount + 1) * sizeof(jobject));
  canvases[handleCount] = (*env)->NewGlobalRef(env, canvas);
  int hwnd = ++handleCount;
  pthread_mutex_unlock(&lock);
  fprintf(stderr, "getHWND: handle %d\n", hwnd);
  return hwnd;
}

/* Notifies the canvas every 50 ms until it is ready: a notify sent before it waits is lost. */
static void *notifyCanvas(void *arg) {
  struct notice *notice = arg;
  JNIEnv *env;
  (*vm)->AttachCurrentThreadAsDaemon(vm, (void **)&env, NULL);
  jclass cls = (*env)->GetObjectClass(env, notice->canvas);
  jfieldID ready = (*env)->GetFieldID(env, cls, "ready", "Z");
  jmethodID notifyAll = (*env)->GetMethodID(env, cls, "notifyAll", "()V");
  for (;;) {
    (*env)->MonitorEnter(env, notice->canvas);
    (*env)->CallVoidMethod(env, notice->canvas, notifyAll);
    (*env)->MonitorExit(env, notice->canvas);
    pthread_mutex_lock(&lock);
    messWait[notice->instanceId] = 1;
    pthread_mutex_unlock(&lock);
    if ((*env)->GetBooleanField(env, notice->canvas, ready))
      break;
    usleep(50000);
  }
  (*vm)->DetachCurrentThread(vm);
  free(notice);
  return NULL;
}

JNIEXPORT jint JNICALL Java_com_elreria_jflashplayer_FlashPanel_initialize(JNIEnv *env, jclass cls,
    jint hwnd, jstring movieUrl, jint instanceId, jboolean windowless) {
  struct notice *notice = malloc(sizeof(struct notice));
  pthread_t thread;
  pthread_mutex_lock(&lock);
  int controlId = controlCount++;
  notice->canvas = canvases[hwnd - 1];
  notice->instanceId = instanceId;
  if (instanceId >= messWaitCount) {
    messWait = realloc(messWait, instanceId + 1);
    memset(messWait + messWaitCount, 0, instanceId + 1 - messWaitCount);
    messWaitCount = instanceId + 1;
  }
  pthread_mutex_unlock(&lock);
  const char *url = (*env)->GetStringUTFChars(env, movieUrl, NULL);
  fprintf(stderr, "initialize: control %d, handle %d, movie %s\n", controlId, hwnd, url);
  (*env)->ReleaseStringUTFChars(env, movieUrl, url);
  pthread_create(&thread, NULL, notifyCanvas, notice);
  pthread_detach(thread);
  return controlId;
}

JNIEXPORT jboolean JNICALL Java_com_elreria_jflashplayer_FlashPanel_isMessWaitJNI(JNIEnv *env,
    jclass cls, jint instanceId) {
  pthread_mutex_lock(&lock);
  jboolean ran = instanceId < messWaitCount && messWait[instanceId];
  pthread_mutex_unlock(&lock);
  fprintf(stderr, "isMessWaitJNI: instance %d, %s\n", instanceId, ran ? "true" : "false");
  return ran;
}

JNIEXPORT void JNICALL Java_com_elreria_jflashplayer_FlashPanel_resizeControl(JNIEnv *env,
    jclass cls, jint hwnd, jint width, jint height) {
  fprintf(stderr, "resizeControl: handle %d, %dx%d\n", hwnd, width, height);
}

JNIEXPORT void JNICALL Java_com_elreria_jflashplayer_FlashPanel_releaseControl(JNIEnv *env,
    jclass cls, jint controlId) {
  fprintf(stderr, "releaseControl: control %d\n", controlId);
}

/* A stand-in movie whose every function returns its argument. */
JNIEXPORT jstring JNICALL Java_com_elreria_jflashplayer_FlashPanel_callFunction(JNIEnv *env,
    jclass cls, jint controlId, jstring request) {
  const char *text = (*env)->GetStringUTFChars(env, request, NULL);
  fprintf(stderr, "callFunction: control %d, %s\n", controlId, text);
  const char *start = strstr(text, "<arguments>");
  const char *end = start ? strstr(start, "</arguments>") : NULL;
  char *answer = end ? strndup(start + strlen("<arguments>"), end - start - strlen("<arguments>"))
      : strdup("");
  (*env)->ReleaseStringUTFChars(env, request, text);
  jstring result = (*env)->NewStringUTF(env, answer);
  free(answer);
  return result;
}
