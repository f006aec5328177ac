/*
 * Mutable holder for one user's height, age, sex, display unit and goals, made of plain getter and
 * setter pairs with no range checks, so any validation is up to the code that reads these fields.
 */
package com.jalbetec.scale.model;

/**
 * 用户信息，通过{@link com.jalbetec.scale.api.JalbetecSDK#setUser(MUser)}设置
 */
public class MUser {

    /** 性别：男 */
    public static final int BOY = 1;

    /** 身高 cm */
    private int height;
    private int age;
    /**
     * Compared against BOY (1); the tests also pass 2 here for the other sex.
     */
    private int sex;
    /** 单位：1 kg，2 lb，4 斤，8 st */
    private int unit = 1;
    /**
     * A float in the user's unit; the profile comment in ConnectionTest shows 65.5 going out as
     * 655.
     */
    private float goalWeight;
    private float goalFat;

    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }

    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }

    public int getUnit() { return unit; }
    public void setUnit(int unit) { this.unit = unit; }

    public float getGoalWeight() { return goalWeight; }
    public void setGoalWeight(float goalWeight) { this.goalWeight = goalWeight; }

    public float getGoalFat() { return goalFat; }
    public void setGoalFat(float goalFat) { this.goalFat = goalFat; }
}
