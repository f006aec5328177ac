/*
 * Plays the Android side under Robolectric so that the SDK runs against shadows. SDK calls queue
 * startService and stopService intents and post work to the main looper, and run() plays these
 * until nothing is left. Every intent goes to one BLEService controller, and the GATT side is
 * reached through that service's gatt field. Helpers that deliver an event (switchBluetooth,
 * advertise, acceptConnection, notify) end by calling run(), so tests can assert straight after
 * them. gatt(), acceptConnection, notify and written need the service to exist already, so run()
 * must come first.
 */
package com.jalbetec.scale.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.jalbetec.scale.service.BLEService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.util.UUID;

/**
 * Plays the Android system and one scale for the tests and the example: installs the native
 * library built into target/native, runs each startService/stopService intent on one BLEService,
 * switches Bluetooth, delivers scan records and answers as the scale's GATT server.
 */
public final class ScaleHost {

    /**
     * The scale's GATT service, its notify characteristic FFF1 and its write characteristic FFF2.
     */
    static final UUID SERVICE = UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB");
    static final UUID NOTIFY = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
    static final UUID WRITE = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
    /**
     * The standard Client Characteristic Configuration descriptor, written to switch notifications
     * on.
     */
    static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    final Application app = RuntimeEnvironment.getApplication();
    final ShadowApplication system = shadowOf(app);
    final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Null until the first start intent runs; gatt() throws a NullPointerException before that.
     */
    ServiceController<BLEService> service;

    /** Installs the native library, as an installer would, and switches Bluetooth on. */
    public ScaleHost() {
        // A relative path, resolved against the working directory of the test run.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.nativeLibraryDir = new File("target/native").getAbsolutePath();
        // Bluetooth starts on, so tests only switch it off on purpose.
        shadowOf(adapter).setEnabled(true);
    }

    /** Runs the recorded service intents and the main looper until both are done. */
    public void run() {
        // Repeats until the looper is idle after a full pass, because looper tasks can start or
        // stop the service and a start command can post more tasks.
        Intent intent;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            while ((intent = system.getNextStartedService()) != null) {
                // Only one controller is ever built; later start intents are delivered to that
                // same instance with startCommand.
                if (service == null) {
                    service = Robolectric.buildService(BLEService.class).create();
                }
                service.withIntent(intent).startCommand(0, 0);
            }
            while ((intent = system.getNextStoppedService()) != null) {
                // The stop intent's contents are not read; each stop destroys the one instance.
                service.destroy();
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    public void switchBluetooth(boolean on) {
        shadowOf(adapter).setEnabled(on);
        // The broadcast carries no state extra; only the shadow adapter's enabled flag tells the
        // new state.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED));
        run();
    }

    public BluetoothDevice device(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    public boolean scanning() {
        // Scanning means at least one LeScanCallback is registered with the shadow adapter.
        return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
    }

    public void advertise(BluetoothDevice device, byte[] record) {
        // Every registered callback receives the record, with a fixed RSSI of -60.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, record);
        }
        run();
    }

    /** A scan record: byte 7 the layout, 8–9 the raw weight, 10 live (0) or stable (1), then the rest. */
    public static byte[] record(int layout, int raw, int stable, int... from11) {
        byte[] record = new byte[20];
        record[7] = (byte) layout;
        record[8] = (byte) (raw >> 8);
        record[9] = (byte) raw;
        record[10] = (byte) stable;
        for (int i = 0; i < from11.length; i++) record[11 + i] = (byte) from11[i];
        return record;
    }

    public BluetoothGatt gatt() {
        // The BluetoothGatt the service holds, whatever its connection state.
        return service.get().gatt;
    }

    /** The scale accepts the connection that BLEService started and offers its service FFF0. */
    public void acceptConnection() {
        // Builds FFF0 with FFF1 (notify, with descriptor 2902) and FFF2 (write), the layout the
        // SDK is expected to find after discovery.
        BluetoothGattService scale = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        scale.addCharacteristic(notify);
        scale.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt()).addDiscoverableService(scale);
        shadowOf(gatt()).allowCharacteristicNotification(notify);
        // Reports the link as connected, and run() lets the service discover FFF0 and write the
        // descriptor.
        shadowOf(gatt()).notifyConnection(gatt().getDevice().getAddress());
        run();
    }

    public void notify(byte[] frame) {
        // Found through the discovered services, so it works only after acceptConnection.
        BluetoothGattCharacteristic notify = gatt().getService(SERVICE).getCharacteristic(NOTIFY);
        notify.setValue(frame);
        // Calls the GATT callback directly on the test thread, then runs whatever it posted.
        shadowOf(gatt()).getGattCallback().onCharacteristicChanged(gatt(), notify);
        run();
    }

    /** A 20-byte frame: byte 0 = 16, 2 the type, 3–4 the raw weight, 5 the command, then bytes 6 on. */
    public static byte[] frame(int type, int command, int raw, int... from6) {
        byte[] frame = new byte[20];
        frame[0] = 16;
        frame[2] = (byte) type;
        frame[3] = (byte) (raw >> 8);
        frame[4] = (byte) raw;
        frame[5] = (byte) command;
        for (int i = 0; i < from6.length; i++) frame[6 + i] = (byte) from6[i];
        return frame;
    }

    /** The bytes last written to the scale: the descriptor 2902 or a profile frame on FFF2. */
    public byte[] written() {
        // Only the latest write is kept, so after a profile write the descriptor value is no
        // longer visible.
        return shadowOf(gatt()).getLatestWrittenBytes();
    }
}
