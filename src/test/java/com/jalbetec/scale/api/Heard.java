/*
 * A test listener that turns each callback into one space-separated string in calls, in the order
 * the calls arrive, so that tests can compare whole sequences with List.equals or filter them by
 * prefix. Scan and simple-weight calls name the device by its name, while connection calls use its
 * address. Float arguments are joined with string concatenation, which uses Float.toString, so 70
 * shows as "70.0". This is why every expected string carries ".0".
 */
package com.jalbetec.scale.api;

import android.bluetooth.BluetoothDevice;

import com.jalbetec.scale.model.MWeight;

import java.util.ArrayList;
import java.util.List;

/** A listener that writes down each call with its arguments, and prints it too when echo is set. */
public class Heard implements OnJalbetecScaleListener {

    /**
     * Public and mutable, so tests can clear it, filter it or take a subList before comparing.
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * When true, each call is also printed to standard output, as ScaleExample does.
     */
    private final boolean echo;

    public Heard(boolean echo) {
        this.echo = echo;
    }

    private void hear(String call) {
        calls.add(call);
        if (echo) System.out.println(call);
    }

    /**
     * The field order and the spaces around each pair are fixed, and tests match substrings such
     * as " bmr=1496 " that rely on them.
     */
    static String figures(MWeight w) {
        return "weight=" + w.getWeight() + " fat=" + w.getFat() + " water=" + w.getWater()
                + " muscle=" + w.getMuscle() + " bone=" + w.getBone() + " bmr=" + w.getBmr()
                + " visFat=" + w.getVisFat() + " subFat=" + w.getSubFat() + " bmi=" + w.getBmi()
                + " protein=" + w.getProtein() + " bodyAge=" + w.getBodyAge() + " score=" + w.getScore();
    }

    @Override public void onBluetoothOn() { hear("onBluetoothOn"); }
    @Override public void onBluetoothOff() { hear("onBluetoothOff"); }
    /**
     * A device with no name would record "onDeviceFound null"; ScanTest expects no such entry.
     */
    @Override public void onDeviceFound(BluetoothDevice device) { hear("onDeviceFound " + device.getName()); }
    /**
     * The address is used here rather than the name, so connection entries read like "onConnected
     * 11:22:33:44:55:66".
     */
    @Override public void onConnected(BluetoothDevice device) { hear("onConnected " + device.getAddress()); }
    @Override public void onDisconnected(BluetoothDevice device) { hear("onDisconnected " + device.getAddress()); }
    @Override public void onLowVoltage() { hear("onLowVoltage"); }

    @Override
    public void onRealtimeWeightMesured(float mweight, float rweightG, int unit) {
        hear("onRealtimeWeightMesured " + mweight + " " + rweightG + " " + unit);
    }

    @Override
    public void onStableWeightMesured(float mweight, float rweightG, int unit, float bodyfat, float water) {
        hear("onStableWeightMesured " + mweight + " " + rweightG + " " + unit + " " + bodyfat + " " + water);
    }

    @Override
    public void onBodyParamMesured(float mweight, float rweightG, int unit, MWeight mDate) {
        hear("onBodyParamMesured " + mweight + " " + rweightG + " " + unit + " " + figures(mDate));
    }

    /**
     * The Simple callbacks come from advertisements, and each one carries the advertising device,
     * printed here by name.
     */
    @Override
    public void onSimpleRealtimeWeightMesured(BluetoothDevice device, float mweight, float rweightG, int unit) {
        hear("onSimpleRealtimeWeightMesured " + device.getName() + " " + mweight + " " + rweightG + " " + unit);
    }

    @Override
    public void onSimpleStableWeightMesured(BluetoothDevice device, float mweight, float rweightG, int unit, float bodyfat, float water) {
        hear("onSimpleStableWeightMesured " + device.getName() + " " + mweight + " " + rweightG + " " + unit + " " + bodyfat + " " + water);
    }

    @Override
    public void onSimpleBodyParamMesured(BluetoothDevice device, float mweight, float rweightG, int unit, MWeight mDate) {
        hear("onSimpleBodyParamMesured " + device.getName() + " " + mweight + " " + rweightG + " " + unit + " " + figures(mDate));
    }
}
