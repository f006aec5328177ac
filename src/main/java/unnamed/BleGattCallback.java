/*
 * Relays GATT events from the Bluetooth stack into the BLE service's connection state and its
 * static listener. When a device connects, the callback records the state, device and address on
 * the service and then starts service discovery. When discovery completes, it enables
 * notifications. After that, each changed characteristic forwards its raw bytes to the listener.
 * Every listener call is skipped when no listener is registered.
 */
package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

import com.jalbetec.scale.service.BLEService;

public final class BleGattCallback extends BluetoothGattCallback {

    public BleGattCallback(BLEService service) {
        this.service = service;
    }
    final BLEService service;


    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        // Both branches need the service's gatt to be non-null, so any state change that arrives
        // while the service has no gatt is ignored and leaves the state untouched.
        if (newState == BluetoothProfile.STATE_CONNECTED && this.service.gatt != null) {
            // State is set before the listener runs, so a listener reading state already
            // sees connected.
            this.service.state = this.service.STATE_CONNECTED;
            if (null != BLEService.getListener())
                BLEService.getListener().onDeviceConnected(gatt.getDevice());
            // The device and address are stored only after the listener has been told of the
            // connection, so the service fields are updated afterwards.
            BLEService.setDevice(this.service, gatt.getDevice());
            BLEService.setAddress(this.service, BLEService.getDevice(this.service).getAddress());
            // Discovery must follow the connection, and its completion calls onServicesDiscovered,
            // which is what enables notifications.
            this.service.gatt.discoverServices();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED && this.service.gatt != null) {
            // A disconnect only updates the state and notifies the listener, so the stored device
            // and address are kept.
            this.service.state = this.service.STATE_DISCONNECTED;
            if (null != BLEService.getListener())
                BLEService.getListener().onDeviceDisconnected(gatt.getDevice());
        }
    }

    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The status is not checked, so notifications are enabled whatever the discovery result.
        BLEService.enableNotifications(this.service);
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
        super.onReliableWriteCompleted(gatt, status);
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        super.onReadRemoteRssi(gatt, rssi, status);
    }

    public final void onDescriptorWrite(BluetoothGatt gatt,
                                  BluetoothGattDescriptor descriptor, int status) {
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt gatt,
                                 BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
    }

    public final void onCharacteristicWrite(BluetoothGatt gatt,
                                            BluetoothGattCharacteristic characteristic, int status) {
    }

    public final void onCharacteristicRead(BluetoothGatt gatt,
                                           BluetoothGattCharacteristic characteristic, int status) {
    }

    public final void onCharacteristicChanged(BluetoothGatt gatt,
                                              BluetoothGattCharacteristic characteristic) {
        // The bytes are passed to the listener unparsed, exactly as getValue returns them.
        byte[] array = characteristic.getValue();
        if (null != BLEService.getListener()) {
            BLEService.getListener().onRawDataReceived(array);
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt gatt, int mtu,
                             int status) {
        super.onMtuChanged(gatt, mtu, status);
    }

}
