/*
 * Forwards each LE scan result's device and scan record to BLEService.dispatchResponse and drops
 * the signal strength.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.jalbetec.scale.service.BLEService;

public final class ServiceScanCallback implements BluetoothAdapter.LeScanCallback{

	final BLEService service;
	
	public ServiceScanCallback(BLEService parent){  
    	this.service = parent;  
	}

	@Override
	public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		BLEService.dispatchResponse(device, scanRecord);
	}
}
