/*
 * Tests the GATT path. Every test starts from setUp with a live connection, then pushes 20-byte
 * notification frames through the shadow GATT callback and compares the strings that Heard
 * recorded. The order in setUp matters: init registers the listener, connect starts a link, run
 * turns the queued service intents into a BLEService, and acceptConnection offers the scale's
 * service so notifications get switched on. So every list begins with onConnected unless a test
 * clears it first. host.written() shows the last bytes the SDK wrote to the scale: the descriptor
 * value, or a profile frame once a user is set.
 */
package com.jalbetec.scale.api;

import static com.jalbetec.scale.api.ScaleHost.frame;
import static com.jalbetec.scale.api.ScanTest.user;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattDescriptor;

import com.jalbetec.scale.model.MUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Connecting, weighing over the GATT link, the user, the Bluetooth switch and stopping. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Heard's text for a stable 70 kg frame in kg for types 1 and 3 carrying 1, 0xF4 in bytes 6–7.
     * Type 4 ends in 0.0 instead.
     */
    static final String STABLE_70_KG = "onStableWeightMesured 70.0 0.0 1 70.0 1.0";
    /** The profile frame of user(175, 30, BOY, kg, 65.5, 20): goal weight 655, goal fat 200, checksum 583 & 0xff. */
    static final byte[] PROFILE = {9, 16, 18, 17, 13, 1, (byte) 175, 30, 1, 1, 0, 2, (byte) 0x8F, 0, (byte) 200, 71};

    /**
     * Echo is off, so the assertions read calls without printing anything.
     */
    Heard heard = new Heard(false);
    ScaleHost host;
    BluetoothDevice scale;

    /**
     * connect is called on a device that never advertised, so the test expects a connection to
     * need only the device object. run must come before acceptConnection, because gatt() reads the
     * field of a service that exists only after the start intent runs.
     */
    @Before
    public void setUp() {
        host = new ScaleHost();
        JalbetecSDK.the().init(host.app, heard);
        scale = host.device("JALBETEC-S1", "11:22:33:44:55:66");
        JalbetecSDK.the().startScan();
        JalbetecSDK.the().connect(scale);
        host.run();
        host.acceptConnection();
    }

    @Test
    public void connectEnablesNotificationsAndStopsTheScan() {
        // No onDeviceFound, since nothing was advertised during this scan.
        assertEquals(List.of("onConnected 11:22:33:44:55:66"), heard.calls);
        assertTrue(shadowOf(host.gatt()).isConnected());
        // The descriptor write is the proof that notifications were enabled on FFF1.
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, host.written());
        assertFalse(host.scanning());

        BluetoothGatt gatt = host.gatt();
        // A second connect to the device already connected is expected to keep the same
        // BluetoothGatt rather than open a new one.
        JalbetecSDK.the().connect(scale);
        host.run();
        assertSame(gatt, host.gatt());
    }

    @Test
    public void weighsOverTheConnectionForEachScaleType() {
        // The user is set before any frame, so the first stable frame of each type triggers the
        // profile write checked below.
        JalbetecSDK.the().setUser(user(175, 30, MUser.BOY, 1, 65.5f, 20));
        for (int type : new int[] {1, 3, 4}) {
            // Cleared on each pass so that each type is judged alone, with no onConnected and no
            // calls left over from the pass before.
            heard.calls.clear();
            // A realtime frame (command 0) starts the stable run again, so each type's first
            // stable frame acts and its second is swallowed, giving one stable call per type.
            host.notify(frame(type, 0, 7000, 1, 0));
            host.notify(frame(type, 1, 7000, 1, 0xF4));
            host.notify(frame(type, 1, 7000, 1, 0xF4));
            assertEquals(List.of("onRealtimeWeightMesured 70.0 0.0 1",
                    type == 4 ? "onStableWeightMesured 70.0 0.0 1 70.0 0.0" : STABLE_70_KG), heard.calls);
            // The profile goes out again for every type, and its bytes do not depend on the frame
            // type.
            assertArrayEquals(PROFILE, host.written());
        }
    }

    @Test
    public void bodyCompositionFromFinalFrames() {
        JalbetecSDK.the().setUser(user(175, 30, MUser.BOY, 1, 65.5f, 20));
        // Copied over bytes 6 onward of each final frame.
        byte[] figures = {0, (byte) 180, 0, 64, 36, 0x02, 0x26, 0x06, (byte) 0xA0, 28, 0x01, (byte) 0xB3, 35};
        String body = " weight=70.0 fat=18.0 water=55.0 muscle=43.5 bone=3.5 bmr=1696 visFat=4.6 subFat=6.4"
                + " bmi=22.8 protein=17.8 bodyAge=28 score=96";
        // Both final frames are expected to report the same figures, although they arrive back to
        // back.
        for (int type : new int[] {1, 3}) {
            byte[] frame = frame(type, 2, 7000);
            System.arraycopy(figures, 0, frame, 6, figures.length);
            host.notify(frame);
        }
        assertEquals(List.of("onConnected 11:22:33:44:55:66", "onBodyParamMesured 70.0 0.0 1" + body,
                "onBodyParamMesured 70.0 0.0 1" + body), heard.calls);
    }

    @Test
    public void lowBatteryFrame() {
        host.notify(frame(1, 0, 7000));
        // Type 129 is expected to give only onLowVoltage, with no weight call for the zero raw
        // value.
        host.notify(frame(129, 0, 0));
        assertEquals(List.of("onConnected 11:22:33:44:55:66", "onRealtimeWeightMesured 70.0 0.0 1", "onLowVoltage"),
                heard.calls);
    }

    @Test
    public void disconnectClosesTheLink() {
        host.notify(frame(1, 0, 7000));
        // The realtime frame before this shows the link was live, so the calls that follow are the
        // disconnect's own.
        JalbetecSDK.the().disConnect(scale);
        host.run();
        assertFalse(shadowOf(host.gatt()).isConnected());
        assertEquals(List.of("onConnected 11:22:33:44:55:66", "onRealtimeWeightMesured 70.0 0.0 1",
                "onDisconnected 11:22:33:44:55:66"), heard.calls);

        BluetoothGatt gatt = host.gatt();
        // Connecting again after a disconnect is expected to close the old BluetoothGatt.
        JalbetecSDK.the().connect(scale);
        host.run();
        assertTrue(shadowOf(gatt).isClosed());
    }

    /** Of each three stable or final frames only the first acts; a realtime frame starts the stable run again. */
    @Test
    public void stableAndFinalFramesActOncePerThree() {
        heard.calls.clear();
        // Four stable frames: frame 1 acts, frames 2 and 3 are swallowed, and frame 4 opens a new
        // run of three and acts, giving two stable calls.
        for (int i = 0; i < 4; i++) host.notify(frame(1, 1, 7000, 1, 0xF4));
        // The realtime frame resets the count, so the very next stable frame acts.
        host.notify(frame(1, 0, 7000));
        host.notify(frame(1, 1, 7000, 1, 0xF4));
        // Final frames keep a count of their own: of four, the first and fourth act, giving the
        // two body calls counted below.
        for (int i = 0; i < 4; i++) host.notify(frame(1, 2, 7000));
        assertEquals(List.of(STABLE_70_KG, STABLE_70_KG, "onRealtimeWeightMesured 70.0 0.0 1", STABLE_70_KG),
                heard.calls.subList(0, 4));
        assertEquals(6, heard.calls.size());
        assertTrue(heard.calls.get(4).startsWith("onBodyParamMesured") && heard.calls.get(5).startsWith("onBodyParamMesured"));
    }

    /** Frames of the wrong length or header, and frames of type 2, give nothing. */
    @Test
    public void malformedFramesAreDropped() {
        heard.calls.clear();
        byte[] header = frame(1, 0, 7000);
        // Byte 0 is 17 rather than the 16 that frame() writes.
        header[0] = 17;
        host.notify(header);
        // 19 bytes, one short of a frame.
        host.notify(new byte[19]);
        // Type 2 is none of the types accepted.
        host.notify(frame(2, 0, 7000));
        assertEquals(List.of(), heard.calls);
    }

    /** A dual-unit scale's stable and final frames hold resistance or fat in byte 6, so their unit comes from the realtime frame. */
    @Test
    public void dualUnitScaleKeepsTheRealtimeUnit() {
        heard.calls.clear();
        // The unit (2, lb) comes from byte 6 of this realtime frame; raw 7000 is 70 kg, about
        // 154.32 lb, and is reported as 154.3.
        host.notify(frame(3, 0, 7000, 2));
        // Bytes 6–7 here are 0x13, 0x88, not a unit, yet the stable call still reports unit 2.
        host.notify(frame(3, 1, 7000, 0x13, 0x88));
        host.notify(frame(3, 2, 7000));
        assertEquals(List.of("onRealtimeWeightMesured 154.3 0.0 2", "onStableWeightMesured 154.3 0.0 2 70.0 1.0"),
                heard.calls.subList(0, 2));
        assertTrue(heard.calls.get(2).startsWith("onBodyParamMesured 154.3 0.0 2 "));
    }

    @Test
    public void theUserSetLastIsTheOneSent() {
        // The profile frame expected for the second user set below.
        byte[] second = {9, 16, 18, 17, 13, 1, (byte) 160, 45, 2, 2, 0, 2, 0x26, 0, (byte) 250, 18};
        // A type 3 final frame with byte 7 and byte 15 set.
        byte[] body = frame(3, 2, 7000, 0, (byte) 180);
        body[15] = 40;
        JalbetecSDK.the().setUser(user(175, 30, MUser.BOY, 1, 65.5f, 20));
        host.notify(frame(1, 1, 7000, 1, 0xF4));
        assertArrayEquals(PROFILE, host.written());

        // This user's unit 2 is why a realtime read later shows 154.3 lb.
        JalbetecSDK.the().setUser(user(160, 45, 2, 2, 55, 25));
        host.notify(frame(1, 0, 7000));
        host.notify(frame(1, 1, 7000, 1, 0xF4));
        assertArrayEquals(second, host.written());
        host.notify(body);

        // null keeps the previous user: the profile written stays second, and both body calls show
        // the second user's age (45) and a BMI for 160 cm.
        JalbetecSDK.the().setUser(null);
        host.notify(frame(1, 0, 7000));
        host.notify(frame(1, 1, 7000, 1, 0xF4));
        assertArrayEquals(second, host.written());
        host.notify(body);
        String figures = "onBodyParamMesured 70.0 0.0 1 weight=70.0 fat=18.0 water=0.0 muscle=0.0 bone=0.0 bmr=0"
                + " visFat=1.0 subFat=0.0 bmi=27.3 protein=0.0 bodyAge=45 score=87";
        // Both final frames, sent under the second user and then after setUser(null), give
        // identical figures.
        assertEquals(List.of(figures, figures), heard.calls.stream().filter(call -> call.startsWith("onBody")).toList());
        assertTrue(heard.calls.contains("onRealtimeWeightMesured 154.3 0.0 2"));
    }

    @Test
    public void bluetoothSwitchedOffClosesTheLinkAndOnAgain() {
        BluetoothGatt gatt = host.gatt();
        // Switching off is expected to close the live BluetoothGatt before onBluetoothOff arrives.
        host.switchBluetooth(false);
        assertTrue(shadowOf(gatt).isClosed());
        host.switchBluetooth(true);
        assertEquals(List.of("onConnected 11:22:33:44:55:66", "onBluetoothOff", "onBluetoothOn"), heard.calls);
    }

    @Test
    public void stopUnregistersTheReceiverAndClosesTheLink() {
        BluetoothGatt gatt = host.gatt();
        // stop is expected to close the link and unregister the Bluetooth receiver.
        JalbetecSDK.the().stop();
        host.run();
        assertTrue(shadowOf(gatt).isClosed());
        // Nothing is heard after this, which shows the receiver is gone.
        host.switchBluetooth(false);
        assertEquals(List.of("onConnected 11:22:33:44:55:66"), heard.calls);
    }
}
