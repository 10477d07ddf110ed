/*
 * Stand-in for the native DRM client library "undrmclient" that com.lanbevia.UnDrmHelper loads.
 * The real client can't be had here; this one is written from the Java side's calls only.
 *
 * What it does:
 *  - initBook(authUrl, downloadUrl): checks that both URLs are given, makes the helper's extract
 *    folder (DownloadBookPath) and hands it back through setRootContentPath.
 *  - startDrmProcess(): the licence check. It reports progress through callbackProcess (type 0, the
 *    licence step), stops when checkAbortProcess says so, then makes a plain HTTP POST (C sockets) to
 *    the helper's AuthURLHost:AuthURLPort AuthURLPage with uuid, deviceId and orderCd. It knows no
 *    licence format, so whatever the server answers is reported as a refusal: setDecFileKey(null),
 *    setErrorMessage with the server's status and text, and UNDRM_ERR_LICENCE returned. Nothing passes
 *    the check, no key is ever made, and so nothing is downloaded or decrypted.
 *  - getFileContent(path): the bytes of a plain file (null and setErrorMessage when it can't be read).
 *  - unInitBook(extractPath, removeDirFlag): removes the extract folder and what is in it when the
 *    flag is "Y".
 * Every call returns 0 on success or one of the UNDRM_ERR_ codes below with setErrorMessage.
 * Built by stubs/native/build.sh into target/native/libundrmclient.so.
 */
#define _XOPEN_SOURCE 700
#include <jni.h>

#include <errno.h>
#include <ftw.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

#define UNDRM_OK 0
#define UNDRM_ERR_PARAM 1
#define UNDRM_ERR_CONNECT 2
#define UNDRM_ERR_LICENCE 3
#define UNDRM_ERR_ABORT 4
#define UNDRM_ERR_IO 5

#define TYPE_LICENCE 0

static void set_error(JNIEnv *env, jobject self, const char *msg) {
    char clean[1024];
    size_t i;
    /* NewStringUTF wants (modified) UTF-8: keep printable ASCII only. */
    for (i = 0; msg[i] && i < sizeof(clean) - 1; i++) {
        unsigned char c = (unsigned char) msg[i];
        clean[i] = (c >= 0x20 && c < 0x7f) ? (char) c : ' ';
    }
    clean[i] = 0;
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "setErrorMessage", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, self, m, (*env)->NewStringUTF(env, clean));
}

/* A String field of the helper as a malloc'd C string, or NULL when unset. */
static char *string_field(JNIEnv *env, jobject self, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jfieldID f = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    jstring s = (jstring) (*env)->GetObjectField(env, self, f);
    if (s == NULL) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

static char *jstring_dup(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *utf = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = strdup(utf);
    (*env)->ReleaseStringUTFChars(env, s, utf);
    return copy;
}

/* Returns nonzero when the Java side threw (the exception stays pending for the caller). */
static int progress(JNIEnv *env, jobject self, int current, int total, int type) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "callbackProcess", "(III)V");
    (*env)->CallVoidMethod(env, self, m, current, total, type);
    return (*env)->ExceptionCheck(env);
}

static int aborted(JNIEnv *env, jobject self) {
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "checkAbortProcess", "()Z");
    return (*env)->CallBooleanMethod(env, self, m) == JNI_TRUE;
}

static int mkdirs(const char *path) {
    char buf[4096];
    size_t n = strlen(path);
    if (n == 0 || n >= sizeof(buf)) return -1;
    memcpy(buf, path, n + 1);
    for (size_t i = 1; i <= n; i++) {
        if (buf[i] == '/' || buf[i] == 0) {
            char c = buf[i];
            buf[i] = 0;
            if (mkdir(buf, 0755) != 0 && errno != EEXIST) return -1;
            buf[i] = c;
        }
    }
    return 0;
}

/* Appends name=value (form-encoded) to out. */
static void form_add(char *out, size_t size, const char *name, const char *value) {
    size_t len = strlen(out);
    len += snprintf(out + len, len < size ? size - len : 0, "%s%s=", len ? "&" : "", name);
    for (const unsigned char *p = (const unsigned char *) (value ? value : ""); *p && len + 4 < size; p++) {
        if ((*p >= 'A' && *p <= 'Z') || (*p >= 'a' && *p <= 'z') || (*p >= '0' && *p <= '9')
                || *p == '-' || *p == '_' || *p == '.' || *p == '~') {
            out[len++] = (char) *p;
        } else {
            len += sprintf(out + len, "%%%02X", *p);
        }
    }
    if (len < size) out[len] = 0;
}

/* Plain HTTP POST; fills status and the reply body. Returns 0, or -1 when the server can't be reached. */
static int http_post(const char *host, int port, const char *page, const char *form,
                     int *status, char *reply, size_t reply_size) {
    struct addrinfo hints, *res, *ai;
    char port_text[16];
    int fd = -1;
    memset(&hints, 0, sizeof(hints));
    hints.ai_family = AF_UNSPEC;
    hints.ai_socktype = SOCK_STREAM;
    snprintf(port_text, sizeof(port_text), "%d", port);
    if (getaddrinfo(host, port_text, &hints, &res) != 0) return -1;
    for (ai = res; ai != NULL; ai = ai->ai_next) {
        fd = socket(ai->ai_family, ai->ai_socktype, ai->ai_protocol);
        if (fd < 0) continue;
        struct timeval tv = {10, 0};
        setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof(tv));
        setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof(tv));
        if (connect(fd, ai->ai_addr, ai->ai_addrlen) == 0) break;
        close(fd);
        fd = -1;
    }
    freeaddrinfo(res);
    if (fd < 0) return -1;

    char request[8192];
    int n = snprintf(request, sizeof(request),
            "POST %s HTTP/1.1\r\nHost: %s:%d\r\nContent-Type: application/x-www-form-urlencoded\r\n"
            "Content-Length: %zu\r\nConnection: close\r\n\r\n%s",
            page, host, port, strlen(form), form);
    if (n < 0 || (size_t) n >= sizeof(request) || send(fd, request, (size_t) n, 0) != n) {
        close(fd);
        return -1;
    }

    char answer[16384];
    size_t got = 0;
    ssize_t r;
    while (got < sizeof(answer) - 1 && (r = recv(fd, answer + got, sizeof(answer) - 1 - got, 0)) > 0) {
        got += (size_t) r;
    }
    close(fd);
    answer[got] = 0;
    if (sscanf(answer, "HTTP/%*s %d", status) != 1) return -1;
    char *body = strstr(answer, "\r\n\r\n");
    snprintf(reply, reply_size, "%s", body ? body + 4 : "");
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_lanbevia_UnDrmHelper_initBook(JNIEnv *env, jobject self,
                                                               jstring authUrl, jstring downloadUrl) {
    if (authUrl == NULL || downloadUrl == NULL) {
        set_error(env, self, "initBook: no auth URL or download URL");
        return UNDRM_ERR_PARAM;
    }
    char *path = string_field(env, self, "DownloadBookPath");
    if (path == NULL || mkdirs(path) != 0) {
        char msg[512];
        snprintf(msg, sizeof(msg), "initBook: cannot make the extract folder %s", path ? path : "(unset)");
        set_error(env, self, msg);
        free(path);
        return UNDRM_ERR_IO;
    }
    jclass cls = (*env)->GetObjectClass(env, self);
    jmethodID m = (*env)->GetMethodID(env, cls, "setRootContentPath", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, self, m, (*env)->NewStringUTF(env, path));
    free(path);
    return UNDRM_OK;
}

JNIEXPORT jlong JNICALL Java_com_lanbevia_UnDrmHelper_startDrmProcess(JNIEnv *env, jobject self) {
    char *host = string_field(env, self, "AuthURLHost");
    char *page = string_field(env, self, "AuthURLPage");
    char *uuid = string_field(env, self, "UUID");
    char *device = string_field(env, self, "DeviceID");
    char *order = string_field(env, self, "OrderCD");
    jclass cls = (*env)->GetObjectClass(env, self);
    int port = (*env)->GetIntField(env, self, (*env)->GetFieldID(env, cls, "AuthURLPort", "I"));
    char msg[1024];
    jlong result;

    if (host == NULL || page == NULL) {
        set_error(env, self, "startDrmProcess: no auth URL set");
        result = UNDRM_ERR_PARAM;
    } else if (progress(env, self, 0, 1, TYPE_LICENCE)) {
        result = UNDRM_ERR_IO;
    } else if (aborted(env, self)) {
        set_error(env, self, "startDrmProcess: aborted");
        result = UNDRM_ERR_ABORT;
    } else {
        char form[2048] = "";
        char reply[900];
        int status = 0;
        form_add(form, sizeof(form), "uuid", uuid);
        form_add(form, sizeof(form), "deviceId", device);
        form_add(form, sizeof(form), "orderCd", order);
        if (http_post(host, port, page, form, &status, reply, sizeof(reply)) != 0) {
            snprintf(msg, sizeof(msg), "startDrmProcess: cannot reach the licence server %s:%d", host, port);
            set_error(env, self, msg);
            result = UNDRM_ERR_CONNECT;
        } else if (progress(env, self, 1, 1, TYPE_LICENCE)) {
            result = UNDRM_ERR_IO;
        } else {
            /* No licence format is known here: every answer is a refusal and no key is made. */
            jmethodID m = (*env)->GetMethodID(env, cls, "setDecFileKey", "([B)V");
            (*env)->CallVoidMethod(env, self, m, (jbyteArray) NULL);
            snprintf(msg, sizeof(msg), "licence refused (%d): %s", status, reply);
            set_error(env, self, msg);
            result = UNDRM_ERR_LICENCE;
        }
    }
    free(host);
    free(page);
    free(uuid);
    free(device);
    free(order);
    return result;
}

static int remove_entry(const char *path, const struct stat *sb, int flag, struct FTW *ftw) {
    (void) sb;
    (void) flag;
    (void) ftw;
    return remove(path);
}

JNIEXPORT jlong JNICALL Java_com_lanbevia_UnDrmHelper_unInitBook(JNIEnv *env, jobject self,
                                                                 jstring extractPath, jstring removeDirFlag) {
    char *path = jstring_dup(env, extractPath);
    char *flag = jstring_dup(env, removeDirFlag);
    jlong result = UNDRM_OK;
    if (path == NULL || path[0] == 0) {
        set_error(env, self, "unInitBook: no extract path");
        result = UNDRM_ERR_PARAM;
    } else if (flag != NULL && strcasecmp(flag, "Y") == 0) {
        struct stat st;
        if (lstat(path, &st) == 0 && nftw(path, remove_entry, 16, FTW_DEPTH | FTW_PHYS) != 0) {
            char msg[512];
            snprintf(msg, sizeof(msg), "unInitBook: cannot remove %s", path);
            set_error(env, self, msg);
            result = UNDRM_ERR_IO;
        }
    }
    free(path);
    free(flag);
    return result;
}

JNIEXPORT jbyteArray JNICALL Java_com_lanbevia_UnDrmHelper_getFileContent(JNIEnv *env, jobject self,
                                                                          jstring cPath) {
    char *path = jstring_dup(env, cPath);
    FILE *f = path ? fopen(path, "rb") : NULL;
    jbyteArray out = NULL;
    if (f != NULL) {
        char *data = NULL;
        size_t len = 0, cap = 0, n;
        char chunk[8192];
        while ((n = fread(chunk, 1, sizeof(chunk), f)) > 0) {
            if (len + n > cap) {
                cap = (len + n) * 2;
                data = realloc(data, cap);
            }
            memcpy(data + len, chunk, n);
            len += n;
        }
        if (!ferror(f)) {
            out = (*env)->NewByteArray(env, (jsize) len);
            (*env)->SetByteArrayRegion(env, out, 0, (jsize) len, (const jbyte *) data);
        }
        free(data);
        fclose(f);
    }
    if (out == NULL) {
        char msg[512];
        snprintf(msg, sizeof(msg), "getFileContent: cannot read %s", path ? path : "(null)");
        set_error(env, self, msg);
    }
    free(path);
    return out;
}
