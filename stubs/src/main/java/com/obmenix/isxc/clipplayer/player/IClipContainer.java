/* Stand-in for the client's clip player library: describes the clip a player shows. */
package com.obmenix.isxc.clipplayer.player;

public interface IClipContainer {
	String getCameraId();

	Object getClip();

	Object getCamera();

	int getFrameCount();

	long getStartTime();

	long getStopTime();

	String getTagDescription();

	String getTagKeywords();

	boolean hasAudio();

	boolean isSigned();

	boolean isTagged();

	boolean ignoreTimeForCacheFetch();
}
