package com.jalbetec.scale.ndk;

/**
 * These methods are implemented in native code. Calling one before its library is loaded throws
 * UnsatisfiedLinkError.
 */
@SuppressWarnings("JniMissingFunction")
public class ScaleJni {

	public native float formatScaleWeight(int weight, float food_judge);

	public native float[] getNewScaleArr(int switchUniot, float weight);

	public native float getNewScaleWeight(float weight);

	public native float getProtein(float height, float weight);

	public native int getBodyAge(float height, int age);

	public native int getBodyScore(float height, float weight);
}
