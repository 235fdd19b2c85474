/*
 * Updates one slot of two four-slot char arrays by a multiply-and-carry step, with indices
 * wrapping modulo 4.
 */
package app.payment;

public final class CharArrayMixer {

	// 以乘法进位方式更新两个数组中的对应元素
	public static void mix(char[] values, char[] carries, int index) {
		int ch0 = 4;
		long chMul1 = (char) ((values[(index) % ch0] * 32718 + carries[(index + 2) % ch0]) % 65535);
		// Reads the old slot, before values is overwritten.
		carries[(index + 3) % ch0] = (char) ((values[(index + 3) % ch0] * 32718 + carries[(index + 2) % ch0]) / 65535);
		values[(index + 3) % ch0] = (char) chMul1;
	}
}
