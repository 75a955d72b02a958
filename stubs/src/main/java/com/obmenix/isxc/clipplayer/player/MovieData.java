/* Stand-in for the client's clip player library: one frame of a clip, its time and picture size. */
package com.obmenix.isxc.clipplayer.player;

public class MovieData {
	private final long time;
	private int size;

	public MovieData(long time) {
		this.time = time;
	}

	public long getTime() {
		return time;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
