/*
 * BLEService passes data to onDataReceived through its static listener; the other methods report
 * adapter and connection events.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;

/** Ble callback
 */
public interface BleCallback {
	
	void onBluetoothOn();
	void onBluetoothOff();
	void onDeviceConnected(BluetoothDevice device);
	void onDeviceDisconnected(BluetoothDevice device);
	void onDataReceived(BluetoothDevice device, byte data[]);
	void onRawDataReceived(byte data[]);
}
