/*
 * Replacement for the native GDL90 decoder library (libgdl90.so) that Gdl90Jni loads; the original
 * cannot be had. It implements Gdl90Jni's five native methods. processMessage unframes each
 * message of a datagram (0x7E flags, 0x7D escapes), checks its CRC-16-CCITT and decodes
 * heartbeats (id 0), ownship reports (id 10) and traffic reports (id 20) as the public GDL90
 * specification lays them out. getLastSuccessful then hands the last message decoded, and
 * getLastError the last one that failed, to Gdl90Jni's receive callbacks. CRC failures, short
 * messages and other ids are errors.
 */
#include <jni.h>
#include <stdint.h>
#include <string.h>

#define MAX_MESSAGE 512
#define FLAG 0x7E
#define ESCAPE 0x7D

enum { ERROR_CRC = 0, ERROR_INVALID_MESSAGE = 1, ERROR_UNKNOWN_TYPE = 2 };
enum { ID_HEARTBEAT = 0, ID_OWNSHIP = 10, ID_TRAFFIC = 20 };
enum { HEARTBEAT_LENGTH = 7, REPORT_LENGTH = 28 };

typedef struct {
    int present;
    int length;
    int error;
    uint8_t bytes[MAX_MESSAGE];
} message;

static uint16_t crc_table[256];
static message last_success;
static message last_error;

static void init_crc_table(void) {
    for (int i = 0; i < 256; i++) {
        uint16_t crc = (uint16_t) (i << 8);
        for (int bit = 0; bit < 8; bit++) {
            crc = (uint16_t) ((crc << 1) ^ ((crc & 0x8000) ? 0x1021 : 0));
        }
        crc_table[i] = crc;
    }
}

static uint16_t crc16(const uint8_t *bytes, int length) {
    uint16_t crc = 0;
    for (int i = 0; i < length; i++) {
        crc = (uint16_t) (crc_table[crc >> 8] ^ (crc << 8) ^ bytes[i]);
    }
    return crc;
}

static void keep(message *slot, const uint8_t *bytes, int length, int error) {
    slot->present = 1;
    slot->length = length;
    slot->error = error;
    memcpy(slot->bytes, bytes, (size_t) length);
}

/* One unescaped frame: the message, then its CRC low byte first. Returns 1 when it decoded. */
static int check_frame(const uint8_t *frame, int length) {
    if (length < 3) {
        keep(&last_error, frame, length, ERROR_INVALID_MESSAGE);
        return 0;
    }
    int size = length - 2;
    if (crc16(frame, size) != (uint16_t) (frame[size] | (frame[size + 1] << 8))) {
        keep(&last_error, frame, size, ERROR_CRC);
        return 0;
    }
    int needed;
    switch (frame[0]) {
        case ID_HEARTBEAT:
            needed = HEARTBEAT_LENGTH;
            break;
        case ID_OWNSHIP:
        case ID_TRAFFIC:
            needed = REPORT_LENGTH;
            break;
        default:
            keep(&last_error, frame, size, ERROR_UNKNOWN_TYPE);
            return 0;
    }
    if (size < needed) {
        keep(&last_error, frame, size, ERROR_INVALID_MESSAGE);
        return 0;
    }
    keep(&last_success, frame, size, 0);
    return 1;
}

static double semicircles(const uint8_t *b) {
    int32_t raw = (b[0] << 16) | (b[1] << 8) | b[2];
    if (raw & 0x800000) {
        raw -= 0x1000000;
    }
    return raw * 180.0 / 8388608.0;
}

static void call_report(JNIEnv *env, jobject thiz, const uint8_t *m, const char *method) {
    double latitude = semicircles(m + 5);
    double longitude = semicircles(m + 8);
    int altitude_raw = (m[11] << 4) | (m[12] >> 4);
    int misc = m[12] & 0x0F;
    int nic = m[13] >> 4;
    int horizontal_raw = (m[14] << 4) | (m[15] >> 4);
    int vertical_raw = ((m[15] & 0x0F) << 8) | m[16];
    int has_altitude = altitude_raw != 0xFFF;
    int has_horizontal = horizontal_raw != 0xFFF;
    int has_vertical = vertical_raw != 0x800;
    if (vertical_raw & 0x800) {
        vertical_raw -= 0x1000;
    }
    jchar chars[8];
    for (int i = 0; i < 8; i++) {
        chars[i] = m[19 + i];
    }
    jcharArray callsign = (*env)->NewCharArray(env, 8);
    (*env)->SetCharArrayRegion(env, callsign, 0, 8, chars);

    jclass type = (*env)->GetObjectClass(env, thiz);
    jmethodID callback = (*env)->GetMethodID(env, type, method, "(IIIJDDIIIIIIJIDI[CIIIIII)V");
    if (callback == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, thiz, callback,
            (jint) m[0], (jint) (m[1] >> 4), (jint) (m[1] & 0x0F),
            (jlong) ((m[2] << 16) | (m[3] << 8) | m[4]),
            latitude, longitude,
            (jint) (has_altitude ? altitude_raw * 25 - 1000 : 0),
            (jint) (misc & 0x03), (jint) ((misc >> 2) & 1), (jint) ((misc >> 3) & 1),
            (jint) nic, (jint) (m[13] & 0x0F),
            (jlong) (has_horizontal ? horizontal_raw : 0),
            (jint) (has_vertical ? vertical_raw * 64 : 0),
            m[17] * 360.0 / 256.0,
            (jint) m[18], callsign, (jint) (m[27] >> 4), (jint) (m[27] & 0x0F),
            (jint) has_altitude, (jint) has_horizontal, (jint) has_vertical,
            (jint) !(latitude == 0 && longitude == 0 && nic == 0));
    (*env)->DeleteLocalRef(env, callsign);
}

static void call_heartbeat(JNIEnv *env, jobject thiz, const uint8_t *m) {
    jclass type = (*env)->GetObjectClass(env, thiz);
    jmethodID callback = (*env)->GetMethodID(env, type, "receiveGdl9Heartbeat", "(IIIJII)V");
    if (callback == NULL) {
        return;
    }
    (*env)->CallVoidMethod(env, thiz, callback, (jint) m[0], (jint) m[1], (jint) m[2],
            (jlong) (((m[2] & 0x80) << 9) | (m[4] << 8) | m[3]),
            (jint) (m[5] >> 3), (jint) (((m[5] & 0x03) << 8) | m[6]));
}

JNIEXPORT jboolean JNICALL
Java_com_galdetix_android_gdl90_Gdl90Jni_initGdl90Lib(JNIEnv *env, jobject thiz) {
    init_crc_table();
    last_success.present = 0;
    last_error.present = 0;
    return JNI_TRUE;
}

JNIEXPORT void JNICALL
Java_com_galdetix_android_gdl90_Gdl90Jni_disposeGdl90Lib(JNIEnv *env, jobject thiz) {
    last_success.present = 0;
    last_error.present = 0;
}

JNIEXPORT jboolean JNICALL
Java_com_galdetix_android_gdl90_Gdl90Jni_processMessage(JNIEnv *env, jobject thiz, jbyteArray data, jint length) {
    jsize available = (*env)->GetArrayLength(env, data);
    if (length > available) {
        length = available;
    }
    jbyte *raw = (*env)->GetByteArrayElements(env, data, NULL);
    uint8_t frame[MAX_MESSAGE];
    int size = 0;
    int escaped = 0;
    int in_frame = 0;
    int decoded = 0;
    for (int i = 0; i < length; i++) {
        uint8_t b = (uint8_t) raw[i];
        if (b == FLAG) {
            if (in_frame && size > 0) {
                decoded |= check_frame(frame, size);
            }
            in_frame = 1;
            size = 0;
            escaped = 0;
        } else if (!in_frame) {
            continue;
        } else if (b == ESCAPE) {
            escaped = 1;
        } else if (size < MAX_MESSAGE) {
            frame[size++] = escaped ? (uint8_t) (b ^ 0x20) : b;
            escaped = 0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, data, raw, JNI_ABORT);
    return decoded ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_galdetix_android_gdl90_Gdl90Jni_getLastSuccessful(JNIEnv *env, jobject thiz) {
    if (!last_success.present) {
        return;
    }
    last_success.present = 0;
    if (last_success.bytes[0] == ID_HEARTBEAT) {
        call_heartbeat(env, thiz, last_success.bytes);
    } else if (last_success.bytes[0] == ID_OWNSHIP) {
        call_report(env, thiz, last_success.bytes, "receiveGdl90OwnshipReport");
    } else {
        call_report(env, thiz, last_success.bytes, "receiveGdl90TrafficReport");
    }
}

JNIEXPORT void JNICALL
Java_com_galdetix_android_gdl90_Gdl90Jni_getLastError(JNIEnv *env, jobject thiz) {
    if (!last_error.present) {
        return;
    }
    last_error.present = 0;
    jint values[MAX_MESSAGE];
    for (int i = 0; i < last_error.length; i++) {
        values[i] = last_error.bytes[i];
    }
    jintArray data = (*env)->NewIntArray(env, last_error.length);
    (*env)->SetIntArrayRegion(env, data, 0, last_error.length, values);
    jclass type = (*env)->GetObjectClass(env, thiz);
    jmethodID callback = (*env)->GetMethodID(env, type, "receiveErrorMessage", "(I[III)V");
    if (callback != NULL) {
        (*env)->CallVoidMethod(env, thiz, callback, (jint) (last_error.length > 0 ? last_error.bytes[0] : -1),
                data, (jint) last_error.length, (jint) last_error.error);
    }
    (*env)->DeleteLocalRef(env, data);
}
