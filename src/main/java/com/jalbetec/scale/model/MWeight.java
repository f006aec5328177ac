/*
 * Serializable record of one measurement: the shown and raw weight, their unit and the scale type,
 * and every body-composition figure, each held in a getter and setter pair with no derived logic.
 * Any field that nobody sets stays at zero, and a listener gets exactly that for figures that were
 * not produced. ScanTest's stable read without a user prints every figure as 0 or 0.0 for this
 * reason. Heard.figures prints the fields in a fixed order, and the tests compare against that
 * text.
 */
package com.jalbetec.scale.model;

import java.io.Serializable;

/**
 * 体脂的完整数据，放在Bundle中传递
 */
public class MWeight implements Serializable {

    /**
     * The weight in the unit held by unit; a raw 7000 reads as 70.0 with unit 1.
     */
    private float weight;
    /** 原始体重，10 g 为单位 */
    private int rawWeight;
    /**
     * Uses the unit codes listed on MUser's unit field.
     */
    private int unit;
    /** 秤的种类 */
    private int type;
    private float resistance;
    /**
     * The tests expect 18.0 here for their sample frames and advertisements, and 0.0 when nothing
     * was computed.
     */
    private float fat;
    private float subFat;
    private float visFat;
    private float water;
    private int bmr;
    private int bodyAge;
    private float muscle;
    private float bone;
    /**
     * One decimal, and cut rather than rounded: the tests expect 22.8 for 70 kg at 175 cm (70 /
     * 1.75² = 22.86) and 27.3 at 160 cm (27.34).
     */
    private float bmi;
    private float protein;
    /**
     * An int, like bmr and bodyAge, so Heard prints it with no decimal (96 rather than 96.0).
     */
    private int score;

    public float getWeight() { return weight; }
    public void setWeight(float weight) { this.weight = weight; }

    public int getRawWeight() { return rawWeight; }
    public void setRawWeight(int rawWeight) { this.rawWeight = rawWeight; }

    public int getUnit() { return unit; }
    public void setUnit(int unit) { this.unit = unit; }

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public float getResistance() { return resistance; }
    public void setResistance(float resistance) { this.resistance = resistance; }

    public float getFat() { return fat; }
    public void setFat(float fat) { this.fat = fat; }

    public float getSubFat() { return subFat; }
    public void setSubFat(float subFat) { this.subFat = subFat; }

    public float getVisFat() { return visFat; }
    public void setVisFat(float visFat) { this.visFat = visFat; }

    public float getWater() { return water; }
    public void setWater(float water) { this.water = water; }

    public int getBmr() { return bmr; }
    public void setBmr(int bmr) { this.bmr = bmr; }

    public int getBodyAge() { return bodyAge; }
    public void setBodyAge(int bodyAge) { this.bodyAge = bodyAge; }

    public float getMuscle() { return muscle; }
    public void setMuscle(float muscle) { this.muscle = muscle; }

    public float getBone() { return bone; }
    public void setBone(float bone) { this.bone = bone; }

    public float getBmi() { return bmi; }
    public void setBmi(float bmi) { this.bmi = bmi; }

    public float getProtein() { return protein; }
    public void setProtein(float protein) { this.protein = protein; }

    public int getScore() { return score; }
    public void setScore(int score) { this.score = score; }
}
