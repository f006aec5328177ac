/*
 * Reacts to Bluetooth adapter broadcasts for the BLE service, telling its static listener when the
 * adapter turns on or off, and letting the service handle the adapter turning off.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalbetec.scale.service.BLEService;

public final class BluetoothStateReceiver extends BroadcastReceiver {

    public BluetoothStateReceiver(BLEService service) {
        this.service = service;
    }

    final BLEService service;

    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_ACL_CONNECTED == action) {

        } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == action) {

        } else if (BluetoothAdapter.ACTION_STATE_CHANGED == action) {
            // The state is read back from the service's adapter rather than from the intent, and
            // intermediate states such as turning on or turning off match neither branch.
            if (BLEService.getBluetoothAdapter(this.service).getState() == BluetoothAdapter.STATE_ON) {
                if(null != BLEService.getListener())
                    BLEService.getListener().onBluetoothOn();
            } else if (BLEService.getBluetoothAdapter(this.service).getState() == BluetoothAdapter.STATE_OFF) {
                if(null != BLEService.getListener())
                    BLEService.getListener().onBluetoothOff();
                // This runs after the listener is told, and it runs even when no listener is set.
                BLEService.handleBluetoothOff(this.service);
            }
        }
    }
}
