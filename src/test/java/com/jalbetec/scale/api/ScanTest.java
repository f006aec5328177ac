/*
 * Tests the SDK without any connection: starting and stopping the scan, the name filter, and
 * weighing from advertisement records, which arrive through the Simple callbacks. setUp runs init
 * and run() but does not start a scan, so each test starts one as it needs. Every record that is
 * delivered during a scan also gives an onDeviceFound for a matching name, which is why the
 * assertions either list those calls or remove them first. The static user() helper is shared with
 * ConnectionTest.
 */
package com.jalbetec.scale.api;

import static com.jalbetec.scale.api.ScaleHost.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;

import com.jalbetec.scale.model.MUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Scanning, and weighing from the scale's advertisements. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    Heard heard = new Heard(false);
    ScaleHost host;
    BluetoothDevice scale;

    @Before
    public void setUp() {
        host = new ScaleHost();
        JalbetecSDK.the().init(host.app, heard);
        host.run();
        scale = host.device("JALBETEC-S1", "11:22:33:44:55:66");
    }

    /**
     * Builds an MUser with every field set, in one call.
     */
    static MUser user(int height, int age, int sex, int unit, float goalWeight, float goalFat) {
        MUser user = new MUser();
        user.setHeight(height);
        user.setAge(age);
        user.setSex(sex);
        user.setUnit(unit);
        user.setGoalWeight(goalWeight);
        user.setGoalFat(goalFat);
        return user;
    }

    @Test
    public void scanFindsOnlyDevicesNamedAfterTheScale() {
        JalbetecSDK.the().startScan();
        host.run();
        assertTrue(host.scanning());

        host.advertise(scale, record(0, 0, 0));
        host.advertise(host.device("Headphones", "11:22:33:44:55:77"), record(0, 0, 0));
        // A device with a null name must be passed over without an onDeviceFound.
        host.advertise(host.device(null, "11:22:33:44:55:88"), record(0, 0, 0));
        // "my jalbetec" matches although it is lower case and has a prefix, so the test expects
        // the name to be checked for containment without regard to case.
        host.advertise(host.device("my jalbetec", "11:22:33:44:55:99"), record(0, 0, 0));
        assertEquals(List.of("onDeviceFound JALBETEC-S1", "onDeviceFound my jalbetec"), heard.calls);
    }

    @Test
    public void noScanWithBluetoothOff() {
        // With Bluetooth off, startScan is expected to register no scan callback.
        host.switchBluetooth(false);
        JalbetecSDK.the().startScan();
        host.run();
        assertFalse(host.scanning());
    }

    @Test
    public void stopScanStopsTheScan() {
        JalbetecSDK.the().startScan();
        // Both calls are queued before run(), and the stop, coming second, leaves no scan running.
        JalbetecSDK.the().stopScan();
        host.run();
        assertFalse(host.scanning());
    }

    @Test
    public void weighsFromAdvertisements() {
        JalbetecSDK.the().setUser(user(175, 30, MUser.BOY, 1, 65.5f, 20));
        JalbetecSDK.the().startScan();
        host.run();
        // Layout 3, live, with byte 11 = 1 (kg), gives one realtime call.
        host.advertise(scale, record(3, 7000, 0, 1));
        host.advertise(scale, record(3, 7000, 1));
        // The second stable read in a row gives only onDeviceFound.
        host.advertise(scale, record(3, 7000, 1));
        // A layout 4 stable record with bytes 11–12 = 0x02, 0x00 gives the body-figure call,
        // worked out from the user set above.
        host.advertise(scale, record(4, 7000, 1, 0x02, 0x00));
        assertEquals(List.of("onDeviceFound JALBETEC-S1",
                "onSimpleRealtimeWeightMesured JALBETEC-S1 70.0 0.0 1",
                "onDeviceFound JALBETEC-S1",
                "onSimpleStableWeightMesured JALBETEC-S1 70.0 0.0 1 70.0 0.0",
                "onDeviceFound JALBETEC-S1",
                "onDeviceFound JALBETEC-S1",
                "onSimpleBodyParamMesured JALBETEC-S1 70.0 0.0 1 weight=70.0 fat=18.0 water=42.0 muscle=43.5"
                        + " bone=3.5 bmr=1696 visFat=4.5 subFat=6.4 bmi=22.8 protein=17.8 bodyAge=30 score=96"),
                heard.calls);

        // Sex 2 and age 31: the same record gives bmr 1496 instead of 1696. Three reads are sent,
        // and the last call is checked.
        JalbetecSDK.the().setUser(user(175, 31, 2, 1, 65.5f, 20));
        for (int read = 1; read <= 3; read++) host.advertise(scale, record(4, 7000, 1, 0x02, 0x00));
        assertTrue(heard.calls.get(heard.calls.size() - 1).contains(" bmr=1496 "));
    }

    /** Stable reads act on the first and third of each three, the third only with water, and carry only the weight without a user. */
    @Test
    public void stableReadsRepeatInThrees() {
        JalbetecSDK.the().startScan();
        host.run();
        // Byte 12 is 1 except on read 3. Reads 1 and 4 each open a run of three and give a stable
        // call. Read 3 gives nothing because byte 12 is 0, and read 6 gives the body call with
        // all-zero figures, since no user was set.
        for (int read = 1; read <= 6; read++) {
            host.advertise(scale, record(3, 7000, 1, 0, read == 3 ? 0 : 1));
        }
        heard.calls.removeIf(call -> call.startsWith("onDeviceFound"));
        assertEquals(List.of("onSimpleStableWeightMesured JALBETEC-S1 70.0 0.0 1 70.0 0.0",
                "onSimpleStableWeightMesured JALBETEC-S1 70.0 0.0 1 70.0 0.0",
                "onSimpleBodyParamMesured JALBETEC-S1 70.0 0.0 1 weight=70.0 fat=0.0 water=0.0 muscle=0.0"
                        + " bone=0.0 bmr=0 visFat=0.0 subFat=0.0 bmi=0.0 protein=0.0 bodyAge=0 score=0"),
                heard.calls);
    }

    /** Weights are big-endian and unsigned, cut to 0.05 steps; stones keep one decimal of pounds; stable reads keep the live unit. */
    @Test
    public void weightsAreReadRoundedAndKeepTheLiveUnit() {
        JalbetecSDK.the().startScan();
        host.run();
        // 62.37 kg is cut to 62.35 and 62.34 kg to 62.30, to the 0.05 step below.
        host.advertise(scale, record(3, 6237, 0, 1));
        host.advertise(scale, record(3, 6234, 0, 1));
        // Unit 8: 80 kg is about 176.4 lb, or 12 st 8.37 lb, reported as 12.0 with 8.3 in the
        // second slot.
        host.advertise(scale, record(3, 8000, 0, 8));
        // Unit 2: 65.3 kg is about 143.96 lb, cut to 143.95.
        host.advertise(scale, record(3, 6530, 0, 2));
        // Byte 11 is 0x09, not a unit, yet the stable call keeps unit 2 from the live read before
        // it.
        host.advertise(scale, record(3, 6530, 1, 0x09));
        heard.calls.removeIf(call -> call.startsWith("onDeviceFound"));
        assertEquals(List.of("onSimpleRealtimeWeightMesured JALBETEC-S1 62.35 0.0 1",
                "onSimpleRealtimeWeightMesured JALBETEC-S1 62.3 0.0 1",
                "onSimpleRealtimeWeightMesured JALBETEC-S1 12.0 8.3 8",
                "onSimpleRealtimeWeightMesured JALBETEC-S1 143.95 0.0 2",
                "onSimpleStableWeightMesured JALBETEC-S1 143.95 0.0 2 65.3 0.0"),
                heard.calls);
    }
}
