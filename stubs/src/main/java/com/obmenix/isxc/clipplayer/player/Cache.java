/* Stand-in for the client's clip player library: holds a clip's pictures and audio by time. */
package com.obmenix.isxc.clipplayer.player;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class Cache {
	private final TreeMap<Long, byte[]> pictures = new TreeMap<>();
	private final Map<Long, byte[]> audio = new HashMap<>();

	public synchronized void addPicture(long time, byte[] picture) {
		pictures.put(time, picture);
	}

	public synchronized void addAudio(long time, byte[] data) {
		audio.put(time, data);
	}

	public synchronized byte[] getPicture(long time) {
		return pictures.get(time);
	}

	/** The times of the held pictures, in order. */
	public synchronized long[] getPictureTimes() {
		return pictures.keySet().stream().mapToLong(Long::longValue).toArray();
	}
}
