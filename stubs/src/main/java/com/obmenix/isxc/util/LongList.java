/* Stand-in for the client's utility library: a growable list of primitive longs. */
package com.obmenix.isxc.util;

import java.util.Arrays;

public class LongList {
	private long[] values = new long[16];
	private int size;

	public void add(long value) {
		if (size == values.length) {
			values = Arrays.copyOf(values, size * 2);
		}
		values[size++] = value;
	}

	public long get(int index) {
		if (index >= size) {
			throw new IndexOutOfBoundsException(index);
		}
		return values[index];
	}

	public int size() {
		return size;
	}

	public void sort() {
		Arrays.sort(values, 0, size);
	}
}
