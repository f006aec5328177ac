/*
 * Android service that owns one BLE GATT link to a scale: it runs LE scans, opens and closes the
 * link, writes command bytes to a write characteristic and turns on notifications from a notify
 * characteristic, both under one fixed service UUID. Callers drive it with startService intents,
 * where an optional "cmd" byte array is written first and an optional "ble" int then selects scan,
 * stop scan, connect or disconnect. The helper objects built in the constructor get this instance
 * and reach its private state through the static methods such as setDevice, setAddress and
 * enableNotifications. dispatchResponse passes data to one static BleCallback shared by every
 * instance.
 */
package com.jalbetec.scale.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import java.util.UUID;

import unnamed.BleCallback;
import unnamed.BleGattCallback;
import unnamed.BleServiceBinder;
import unnamed.BluetoothStateReceiver;
import unnamed.ProfileServiceListener;
import unnamed.ServiceScanCallback;

public class BLEService extends Service {

    private String tag = BLEService.class.getSimpleName();

    /* 指令名称  */
    public int CMD_SCAN = 0x1;

    /**
     * These codes are matched against the "ble" extra in onStartCommand, where -1 means no action,
     * so no code may be -1.
     */
    public int CMD_STOP_SCAN = 0x2;

    public int CMD_CONNECT = 0x3;

    public int CMD_DISCONNECT = 0x4;

    /* BLE UUID  */
    private String serviceUuidText = "0000FFF0-0000-1000-8000-00805F9B34FB";

    /**
     * enableNotifications subscribes to this characteristic inside the service above.
     */
    private String notifyUuidText = "0000FFF1-0000-1000-8000-00805F9B34FB";

    /**
     * onStartCommand writes the raw "cmd" bytes to this characteristic.
     */
    private String writeUuidText = "0000FFF2-0000-1000-8000-00805F9B34FB";

    /**
     * The standard client characteristic configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it asks the peripheral to send notifications.
     */
    private String descriptorUuidText = "00002902-0000-1000-8000-00805f9b34fb";

    /**
     * Field initialisers run in declaration order, so the text fields must stay declared above
     * these parses.
     */
    private UUID serviceUuid = UUID.fromString(this.serviceUuidText);

    private UUID notifyUuid = UUID.fromString(this.notifyUuidText);

    private UUID descriptorUuid = UUID.fromString(this.descriptorUuidText);

    private UUID writeUuid = UUID.fromString(this.writeUuidText);


    /* BLE device state */
    public int STATE_DISCONNECTED = 0x0;

    public int STATE_CONNECTING = 0x1;

    public int STATE_CONNECTED = 0x2;

    /**
     * connectDevice writes STATE_CONNECTING here and treats only STATE_CONNECTED as a live link;
     * the field is public, so other code can change it.
     */
    public int state = this.STATE_DISCONNECTED;

    private Context appContext;

    private BluetoothAdapter adapter = null;

    private BluetoothManager manager;

    /**
     * Holds the current link from connectGatt until closeGatt sets it to null; command writes are
     * skipped while it is null.
     */
    public BluetoothGatt gatt;

    /**
     * Set only through setDevice; connectDevice records the address but not this field.
     */
    private BluetoothDevice device;

    private String address;

    /**
     * Static, so it is shared by every instance and can be set with setCallback before the service
     * is created.
     */
    private static BleCallback listener;

    private LeScanCallback scanCallback;

    private BluetoothGattCallback gattCallback;

    private BroadcastReceiver stateReceiver;

    private BluetoothProfile.ServiceListener profileListener;

    private final IBinder binder;

    /**
     * Each helper receives this service so it can call back through the static accessors; they
     * exist even when onCreate finds no adapter.
     */
    public BLEService(){
        this.scanCallback = new ServiceScanCallback(this);

        this.gattCallback = new BleGattCallback(this);

        this.stateReceiver = new BluetoothStateReceiver(this);

        this.profileListener = new ProfileServiceListener(this);

        this.binder = new BleServiceBinder(this);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The default return at the end asks for a sticky restart, after which the system may
        // deliver a null intent; that case does nothing.
        if (intent != null) {
            byte[] command = intent.getByteArrayExtra("cmd");
            if (command != null) {
                // Bytes are written only when a link exists and offers both the service and the
                // write characteristic; otherwise they are dropped without notice.
                if (this.gatt != null) {
                    final BluetoothGattService gattService = this.gatt
                            .getService(this.serviceUuid);
                    if (gattService != null) {
                        final BluetoothGattCharacteristic characteristic = gattService
                                .getCharacteristic(this.writeUuid);
                        if (characteristic != null) {
                            characteristic.setValue(command);
                            this.gatt.writeCharacteristic(characteristic);
                        }
                    }
                }
            }

            // With no "ble" extra the default -1 is read, so an intent carrying only "cmd" just
            // writes.
            final int action = intent.getIntExtra("ble", -1);
            if (-1 != action) {
                if (action == this.CMD_SCAN) {
                    // Stopping with the same callback before starting restarts a scan that is
                    // already running, instead of leaving the second start to fail.
                    this.setScanning(false);
                    this.setScanning(true);
                } else if (action == this.CMD_STOP_SCAN) {
                    this.setScanning(false);
                } else if (action == this.CMD_CONNECT) {
                    // A missing extra gives null, which connectDevice rejects.
                    final BluetoothDevice targetDevice = intent
                            .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    this.connectDevice(targetDevice);
                } else if (action == this.CMD_DISCONNECT) {
                    this.disconnect();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onCreate() {
        super.onCreate();
        this.appContext = this;
        // 获取BluetoothManager
        if (this.manager == null) {
            this.manager = (BluetoothManager) this
                    .getSystemService(Context.BLUETOOTH_SERVICE);
            // Without a manager the adapter stays null, and scanning, connecting and disconnecting
            // then all return early on their adapter checks.
            if (this.manager == null) {
                return;
            }
        }

        // 获取BluetoothAdapter
        this.adapter = this.manager.getAdapter();
        // onDestroy unregisters only under this same condition, so the two checks must stay
        // matched.
        if (this.adapter != null) {
            IntentFilter stateFilter = new IntentFilter(
                    BluetoothAdapter.ACTION_STATE_CHANGED);
            this.registerReceiver(this.stateReceiver, stateFilter);
        }

    }

    public static void setCallback(BleCallback listener) {
        BLEService.listener = listener;
    }

    /**
     * Returns true when a connect was started or the same device is already linked; false for a
     * null device, a missing adapter or a null address. onStartCommand ignores the result.
     */
    private boolean connectDevice(final BluetoothDevice device) {
        if (device == null) {
            return false;
        }

        if (this.adapter == null || device.getAddress() == null) {
            return false;
        }

        // Only STATE_CONNECTED counts as an existing link. A link in STATE_CONNECTING is closed and
        // replaced without a disconnect.
        if (this.gatt != null && this.state == this.STATE_CONNECTED) {
            // Same address on a live link: keeps the existing link and skips reconnecting.
            if (this.address != null
                    && device.getAddress().equals(this.device.getAddress())) {
                return true;
            }

            // Asks the old link to disconnect and then waits 2000 ms before closeGatt below, on
            // the thread that called onStartCommand.
            this.disconnect();
            try {
                Thread.sleep(2000);
            } catch (InterruptedException interrupted) {
                interrupted.printStackTrace();
            }
        }

        // Any earlier gatt is closed first, so only one link object is ever held; this also
        // discards a link still in STATE_CONNECTING.
        this.closeGatt();
        // autoConnect is false, so this is a direct connection attempt to the device.
        this.gatt = device.connectGatt(this, false, this.gattCallback);
        this.address = device.getAddress();
        this.state = this.STATE_CONNECTING;

        return true;
    }

    // 断开连接
    private void disconnect() {
        if (this.adapter == null || this.gatt == null) {
            return;
        }
        // This only requests the disconnect; the gatt object stays held until closeGatt.
        this.gatt.disconnect();
    }

    // 关闭该gatt
    private void closeGatt() {
        if (this.gatt != null) {
            this.gatt.close();
            // Setting it to null makes repeat calls do nothing and makes later command writes
            // skip.
            this.gatt = null;
        }
    }

    private void setScanning(boolean enable) {
        if (this.adapter == null) {
            return;
        }

        if (enable) {
            this.adapter.startLeScan(this.scanCallback);
        } else {
            this.adapter.stopLeScan(this.scanCallback);
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // 仅在onCreate中注册过时才注销
        if (this.adapter != null) {
            // Unregisters only when onCreate found an adapter and registered the receiver.
            this.unregisterReceiver(this.stateReceiver);
        }
        this.closeGatt();
    }

    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    /**
     * Every unbind closes the current link, even if the service stays started.
     */
    public boolean onUnbind(Intent intent) {
        this.closeGatt();
        return super.onUnbind(intent);
    }

    /**
     * Data is dropped when the device is null or no callback has been set.
     */
    public static void dispatchResponse(final BluetoothDevice device, final byte[] data) {
        if (device != null) {
            if (listener != null) {
                listener.onDataReceived(device, data);
            }
        }
    }

    /**
     * Returns its argument so a caller can assign and use the device in one expression.
     */
    public static BluetoothDevice setDevice(final BLEService service, final BluetoothDevice device) {
        service.device = device;
        return device;
    }

    public static String setAddress(final BLEService service, final String address) {
        service.address = address;
        return address;
    }

    public static BleCallback getListener() {
        return listener;
    }

    public static BluetoothDevice getDevice(final BLEService service) {
        return service.device;
    }

    /**
     * Both steps are needed: setCharacteristicNotification routes updates to the gatt callback
     * locally, and the descriptor write asks the scale to send them. gatt must be non-null, as it
     * is used without a check.
     */
    public static void enableNotifications(final BLEService service){
        final BluetoothGattService gattService = service.gatt.getService(service.serviceUuid);
        if (gattService != null) {
            BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(service.notifyUuid);
            if (characteristic != null) {
                service.gatt.setCharacteristicNotification(characteristic, true);
                BluetoothGattDescriptor descriptor = characteristic.getDescriptor(service.descriptorUuid);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    service.gatt.writeDescriptor(descriptor);
                }
            }
        }
    }

    public static BluetoothAdapter getBluetoothAdapter(final BLEService service){
        return service.adapter;
    }

    /**
     * Closes rather than disconnects, releasing the gatt and setting it to null.
     */
    public static void handleBluetoothOff(final BLEService service){
        service.closeGatt();
    }
}
