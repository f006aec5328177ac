/*
 * Receives profile proxy connect and disconnect callbacks on behalf of the BLE service that was
 * passed in at construction.
 */
package unnamed;

import android.bluetooth.BluetoothProfile;

import com.jalbetec.scale.service.BLEService;

public final class ProfileServiceListener implements BluetoothProfile.ServiceListener {

    public ProfileServiceListener(BLEService service) {
        this.service = service;
    }

    final BLEService service;

    @Override
    public final void onServiceDisconnected(int profile) {
    }

    @Override
    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
    }
}
