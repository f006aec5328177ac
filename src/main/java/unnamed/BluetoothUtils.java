/*
 * Reports whether the default Bluetooth adapter is enabled, returning false when the device has
 * none.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothUtils {

	public static boolean isBluetoothEnabled()
	{
		BluetoothAdapter adapter = BluetoothAdapter
				.getDefaultAdapter();

		if (null != adapter) {
			return adapter.isEnabled();
		}
		return false;
	}
}
