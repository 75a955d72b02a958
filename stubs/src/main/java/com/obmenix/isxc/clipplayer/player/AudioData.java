/* Stand-in for the client's clip player library: where a clip's audio starts and how long it lasts. */
package com.obmenix.isxc.clipplayer.player;

public class AudioData {
	private final long time;
	private final long length;

	public AudioData(long time, long length) {
		this.time = time;
		this.length = length;
	}

	public long getTime() {
		return time;
	}
}
