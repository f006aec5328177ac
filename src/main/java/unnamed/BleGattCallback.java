package unnamed;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.os.Bundle;

import com.jalbetec.scale.service.BLEService;

public final class BleGattCallback extends BluetoothGattCallback {

    public BleGattCallback(BLEService service) {
        this.service = service;
    }
    final BLEService service;


    /**
     * Acts only while the service still holds a GATT handle, so late callbacks after it is cleared
     * are ignored. The status argument is not checked.
     */
    public final void onConnectionStateChange(BluetoothGatt paramBluetoothGatt, int paramInt1, int paramInt2) {
        // 2 = connected, 0 = disconnected
        if (paramInt2 == 2 && this.service.gatt != null) {
            // State is set before the listener runs, so a listener reading state already
            // sees connected.
            this.service.state = this.service.STATE_CONNECTED;
            Bundle localBundle = new Bundle();
            localBundle.putParcelable("android.bluetooth.device.extra.DEVICE", paramBluetoothGatt.getDevice());
            if (null != BLEService.getListener())
                BLEService.getListener().onDeviceConnected(paramBluetoothGatt.getDevice());
            // The device must be stored first, because the next line reads the address back from
            // the stored device.
            BLEService.setDevice(this.service, paramBluetoothGatt.getDevice());
            BLEService.setAddress(this.service, BLEService.getDevice(this.service).getAddress());
            // Service discovery starts last, once state and device are recorded; its result
            // arrives in onServicesDiscovered.
            this.service.gatt.discoverServices();
        } else if (paramInt2 == 0 && this.service.gatt != null) {
            this.service.state = this.service.STATE_DISCONNECTED;
            if (null != BLEService.getListener())
                BLEService.getListener().onDeviceDisconnected(paramBluetoothGatt.getDevice());
        }
    }

    /**
     * Hands off to the service whatever the status value is.
     */
    public final void onServicesDiscovered(BluetoothGatt paramBluetoothGatt, int paramInt) {
        paramBluetoothGatt.getDevice();
        BLEService.enableNotifications(this.service);
    }

    @Override
    public final void onReliableWriteCompleted(BluetoothGatt paramBluetoothGatt, int paramInt) {
        super.onReliableWriteCompleted(paramBluetoothGatt, paramInt);
    }

    @Override
    public final void onReadRemoteRssi(BluetoothGatt paramBluetoothGatt, int paramInt1, int paramInt2) {
        super.onReadRemoteRssi(paramBluetoothGatt, paramInt1, paramInt2);
    }

    public final void onDescriptorWrite(BluetoothGatt paramBluetoothGatt,
                                  BluetoothGattDescriptor paramBluetoothGattDescriptor, int paramInt) {
    }

    @Override
    public final void onDescriptorRead(BluetoothGatt paramBluetoothGatt,
                                 BluetoothGattDescriptor paramBluetoothGattDescriptor, int paramInt) {
        super.onDescriptorRead(paramBluetoothGatt, paramBluetoothGattDescriptor, paramInt);
    }

    public final void onCharacteristicWrite(BluetoothGatt paramBluetoothGatt,
                                            BluetoothGattCharacteristic paramBluetoothGattCharacteristic, int paramInt) {
    }

    public final void onCharacteristicRead(BluetoothGatt paramBluetoothGatt,
                                           BluetoothGattCharacteristic paramBluetoothGattCharacteristic, int paramInt) {
    }

    /**
     * Raw characteristic bytes go straight to the listener. With no listener set, the notification
     * is dropped.
     */
    public final void onCharacteristicChanged(BluetoothGatt paramBluetoothGatt,
                                              BluetoothGattCharacteristic paramBluetoothGattCharacteristic) {
        byte[] array = paramBluetoothGattCharacteristic.getValue();
        if (null != BLEService.getListener()) {
            BLEService.getListener().onRawDataReceived(array);
        }
    }

    @Override
    public final void onMtuChanged(BluetoothGatt paramBluetoothGatt, int paramInt1,
                             int paramInt2) {
        super.onMtuChanged(paramBluetoothGatt, paramInt1, paramInt2);
    }

}
