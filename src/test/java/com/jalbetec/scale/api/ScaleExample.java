/*
 * Walks through one whole session the way an app would and asserts nothing. Heard(true) prints
 * each call, and the test passes as long as no step throws. The steps run in order: init, scan,
 * two advertisements, connect, acceptConnection, a user, then realtime, stable, final and
 * low-battery frames, then disconnect and stop. run() follows each SDK call whose work goes
 * through the service.
 */
package com.jalbetec.scale.api;

import static com.jalbetec.scale.api.ScaleHost.frame;
import static com.jalbetec.scale.api.ScaleHost.record;

import android.bluetooth.BluetoothDevice;

import com.jalbetec.scale.model.MUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The library used as an app uses it, under Robolectric: ScaleHost plays the system, the Bluetooth
 * switch and one body-fat scale, and the listener prints each call it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ScaleExample {

    @Test
    public void session() {
        ScaleHost host = new ScaleHost();
        JalbetecSDK sdk = JalbetecSDK.the();
        sdk.init(host.app, new Heard(true));
        sdk.startScan();
        host.run();

        BluetoothDevice scale = host.device("JALBETEC-S1", "11:22:33:44:55:66");
        // Advertised only to show that a device not named after the scale gives no onDeviceFound.
        host.advertise(host.device("Headphones", "11:22:33:44:55:77"), record(0, 0, 0));
        host.advertise(scale, record(0, 0, 0));
        sdk.connect(scale);
        host.run();
        host.acceptConnection();

        MUser user = new MUser();
        user.setHeight(175);
        user.setAge(30);
        user.setSex(MUser.BOY);
        user.setUnit(1);
        user.setGoalWeight(65.5f);
        user.setGoalFat(20);
        // Set before the frames, so the stable frame below causes a profile write.
        sdk.setUser(user);
        sdk.stopScan();

        // Two realtime frames, 68.9 kg and 70.2 kg, then a stable frame, a final frame with body
        // figures from byte 6 on, and a low-battery frame.
        host.notify(frame(1, 0, 6890));
        host.notify(frame(1, 0, 7020));
        host.notify(frame(1, 1, 7020, 0x13, 0x88));
        host.notify(frame(1, 2, 7020, 0, 185, 0, 67, 40, 0x02, 0x1C, 0x06, (byte) 0xA0, 29, 0x01, (byte) 0xB0, 35));
        host.notify(frame(129, 0, 0));

        sdk.disConnect(scale);
        host.run();
        // stop after disConnect; each is followed by run() so the service's intents are handled in
        // turn.
        sdk.stop();
        host.run();
    }
}
