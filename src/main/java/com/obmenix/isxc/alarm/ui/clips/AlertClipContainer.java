/*
 * Presents one alert clip and its camera device to the clip player through IClipContainer. Frame
 * count, start time, sound and signature flags come from the clip. Tag text is empty, and the clip
 * is always reported as untagged.
 */
package com.obmenix.isxc.alarm.ui.clips;

import com.obmenix.isxc.clipplayer.player.IClipContainer;
import com.obmenix.varlib.model.alert.Alert;
import com.obmenix.varlib.model.alert.AlertClip;
import com.obmenix.varlib.model.devices.Device;

public class AlertClipContainer
    implements IClipContainer {

    private final Device camera;
    private final Alert alert;
    AlertClip clip;

    public AlertClipContainer(Alert alert, Device camera, AlertClip clip) {
        this.clip = clip;
        this.alert = alert;
        this.camera = camera;

        alert.getBotId();
    }

    @Override
    public String getCameraId() {
        return clip.getCameraVarId();
    }

    @Override
    public Object getClip() {
        return clip;
    }

    @Override
    public Object getCamera() {
        return camera;
    }

    @Override
    public int getFrameCount() {
        return clip.getNumberOfPictures();
    }

    @Override
    public long getStartTime() {
        return clip.getTime();
    }

    /**
     * The stop time is the clock at the moment of the call, so the span from the clip's start
     * grows with every call.
     */
    @Override
    public long getStopTime() {
        return System.currentTimeMillis();
    }

    @Override
    public String getTagDescription() {
        return "";
    }

    @Override
    public String getTagKeywords() {
        return "";
    }

    @Override
    public boolean hasAudio() {
        return clip.hasSound();
    }

    @Override
    public boolean isSigned() {
        return clip.hasSignature();
    }

    @Override
    public boolean isTagged() {
        return false;
    }

    /**
     * Returns true whatever the clip; how the flag is used is up to the clip player.
     */
    @Override
    public boolean ignoreTimeForCacheFetch() {
        return true;
    }
}
