/*
 * Declares six native methods over unit, weight, fat, muscle, BMI and age values; their native
 * library must be loaded before any call.
 */
package com.jalbetec.scale.ndk;

@SuppressWarnings("JniMissingFunction")
public class ScaleJni {

	public native float formatScaleWeight(int unit, float rawWeight);

	public native float[] getNewScaleArr(int unit, float weight);

	public native float getNewScaleWeight(float rawWeight);

	public native float getProtein(float fat, float muscle);

	public native int getBodyAge(float bmi, int age);

	public native int getBodyScore(float bmi, float fat);
}
