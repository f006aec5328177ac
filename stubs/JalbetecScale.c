/*
 * Stand-in for the native library JalbetecScale, which the SDK loads but does not ship: a small
 * replacement written from its callers in ScaleManager and BleScaleCallback, built by the Maven
 * run into target/native. The raw weight is the scale's two-byte weight in 10 g steps; units are
 * 1 kg, 2 lb (0.4535924 kg), 4 jin (0.5 kg) and 8 stone (14 lb).
 */
#include <jni.h>
#include <math.h>

#define KG_PER_LB 0.4535924f

/* kg expressed in lb for unit 2 and in jin for unit 4, else left in kg. */
static float from_kg(int unit, float kg)
{
	if (unit == 2) {
		return kg / KG_PER_LB;
	}
	if (unit == 4) {
		return kg * 2;
	}
	return kg;
}

JNIEXPORT jfloat JNICALL Java_com_jalbetec_scale_ndk_ScaleJni_formatScaleWeight(JNIEnv *env, jobject thiz, jint unit, jfloat raw)
{
	return from_kg(unit, raw / 100);
}

/* {the weight in that unit, 0}; for unit 8 {whole stones, the pounds left over}. */
JNIEXPORT jfloatArray JNICALL Java_com_jalbetec_scale_ndk_ScaleJni_getNewScaleArr(JNIEnv *env, jobject thiz, jint unit, jfloat kg)
{
	jfloat result[2] = {from_kg(unit, kg), 0};
	if (unit == 8) {
		float lbs = kg / KG_PER_LB;
		result[0] = floorf(lbs / 14);
		result[1] = lbs - result[0] * 14;
	}
	jfloatArray array = (*env)->NewFloatArray(env, 2);
	(*env)->SetFloatArrayRegion(env, array, 0, 2, result);
	return array;
}

JNIEXPORT jfloat JNICALL Java_com_jalbetec_scale_ndk_ScaleJni_getNewScaleWeight(JNIEnv *env, jobject thiz, jfloat raw)
{
	return raw / 100;
}

JNIEXPORT jfloat JNICALL Java_com_jalbetec_scale_ndk_ScaleJni_getProtein(JNIEnv *env, jobject thiz, jfloat fat, jfloat muscle)
{
	return muscle * (100 - fat) / 200;
}

JNIEXPORT jint JNICALL Java_com_jalbetec_scale_ndk_ScaleJni_getBodyAge(JNIEnv *env, jobject thiz, jfloat bmi, jint age)
{
	return (jint) (age + (bmi - 22));
}

JNIEXPORT jint JNICALL Java_com_jalbetec_scale_ndk_ScaleJni_getBodyScore(JNIEnv *env, jobject thiz, jfloat bmi, jfloat fat)
{
	int score = (int) (100 - 2 * fabsf(bmi - 22) - fabsf(fat - 20));
	return score < 0 ? 0 : (score > 100 ? 100 : score);
}
