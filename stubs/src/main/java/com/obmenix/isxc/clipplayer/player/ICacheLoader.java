/* Stand-in for the client's clip player library: fetches a clip's frames and audio into a Cache. */
package com.obmenix.isxc.clipplayer.player;

public interface ICacheLoader {
	void setCache(Cache cache);

	void cleanUp();

	MovieData[] getClipData(long startTime, long stopTime, IProgressCallback callback);

	AudioData[] getAudioData(long startTime, long endTime);

	void getPictures(long startTime, long stopTime, boolean fetch);

	AudioData[] getAllAudio();

	boolean canSignAVI();

	byte[][] getSignatures();

	void stopPictureRequest();
}
