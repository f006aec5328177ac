/*
 * Runs init alone, then run() so that the startService intent creates BLEService. It checks that
 * the native library answers, that the service exists and that BLEService's static listener
 * reaches the app's listener.
 */
package com.jalbetec.scale.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.jalbetec.scale.ndk.ScaleJni;
import com.jalbetec.scale.service.BLEService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Init loads the native library, starts BLEService and registers ScaleManager's callback. */
@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initLoadsLibraryStartsServiceAndRegistersCallback() {
        Heard heard = new Heard(false);
        ScaleHost host = new ScaleHost();
        JalbetecSDK.the().init(host.app, heard);
        host.run();

        // Exact comparison (delta 0): the native call is expected to turn 50 into 0.5f.
        assertEquals(0.5f, new ScaleJni().getNewScaleWeight(50), 0);
        assertNotNull(host.service);
        // Calls the listener that init registered on BLEService directly; run() drains the main
        // looper before Heard is checked.
        BLEService.getListener().onBluetoothOn();
        host.run();
        assertEquals(List.of("onBluetoothOn"), heard.calls);
    }

    /** A library kept inside the package leaves no file in nativeLibraryDir, so init falls back to loadLibrary. */
    @Test
    public void initLoadsTheLibraryByNameWhenNoFileWasExtracted() {
        ScaleHost host = new ScaleHost();
        // Points nativeLibraryDir at a directory that does not exist, so no library file can be
        // found there.
        host.app.getApplicationInfo().nativeLibraryDir = "target/no-such-dir";
        JalbetecSDK.the().init(host.app, new Heard(false));
        host.run();
        assertNotNull(host.service);
    }
}
