package unnamed;

import android.bluetooth.BluetoothAdapter;

public final class BluetoothUtils {

	/**
	 * Returns false on devices with no Bluetooth adapter.
	 */
	public static boolean isBluetoothEnabled()
	{
		BluetoothAdapter localBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (null != localBluetoothAdapter) {
			return localBluetoothAdapter.isEnabled();
		}
		return false;
	}
}
