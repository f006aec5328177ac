/*
 * Binder handed to bound clients, carrying the BLE service given at construction.
 */
package unnamed;

import android.os.Binder;

import com.jalbetec.scale.service.BLEService;

public final class BleServiceBinder extends Binder {

    public BleServiceBinder(BLEService service) {
        this.service = service;
    }

    final BLEService service;
}
