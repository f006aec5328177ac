/*
 * Converts between ints and two-byte big-endian arrays.
 */
package unnamed;

public final class ByteUtils {

	public static int bytesToInt(byte[] bArr) {
		int res = 0;
		for (int i = 0; i < 2; i++) {
			// For example, {0x01, 0x2C} gives 256 + 44 = 300.
			res += (bArr[i] & 0xFF) << (8 * (1 - i));
		}
		return res;
	}

	public static byte[] intToBytes(int sds) {
		byte[] result = new byte[2];

		// Bits above the low 16 are dropped.
		result[0] = (byte) ((sds >> 8) & 0xFF);
		result[1] = (byte) (sds & 0xFF);

		return result;
	}
}
