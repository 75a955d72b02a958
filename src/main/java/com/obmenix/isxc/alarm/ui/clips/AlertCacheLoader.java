/*
 * Collects the frames, audio and signature of one alert clip from the alarm service and hands them
 * to a clip player cache. getClipData clears the frame store, records the requested time range and
 * asks the service for the clip, passing this object as the listener. The listener's
 * pictureReceived, audioReceived and signatureReceived calls fill shared fields, and getClipData
 * then returns the sorted frame times with their sizes. getPictures later moves stored frames in a
 * range, plus any pending audio, into the Cache given by setCache. The _loadAlert flag decides
 * whether incoming frames and audio are kept; stopPictureRequest clears it.
 */
package com.obmenix.isxc.alarm.ui.clips;

import com.obmenix.isxc.alarm.model.IAlarmClipListener;
import com.obmenix.isxc.alarm.model.IAlarmService;
import com.obmenix.isxc.clipplayer.player.AudioData;
import com.obmenix.isxc.clipplayer.player.Cache;
import com.obmenix.isxc.clipplayer.player.ICacheLoader;
import com.obmenix.isxc.clipplayer.player.IProgressCallback;
import com.obmenix.isxc.clipplayer.player.MovieData;
import com.obmenix.isxc.logging.Logger;
import com.obmenix.isxc.util.LongList;
import com.obmenix.varlib.model.alert.AlertClip;

import java.util.HashMap;

public class AlertCacheLoader
    implements ICacheLoader, IAlarmClipListener {

    private final AlertClip _alertClip;
    private Cache _cache;
    /**
     * When false, incoming pictures and audio are dropped; it is set by the constructor and by
     * getPictures, and cleared by stopPictureRequest.
     */
    private boolean _loadAlert;
    private LongList _imageTimes;
    /**
     * Maps a frame time, boxed as a Long, to its picture bytes; entries are removed as they go to
     * the cache, while _imageTimes keeps every time.
     */
    private HashMap _images;
    private AudioData[] _audioData;
    private int _audioHint;
    private byte[] _audioBuffer;
    private byte[] _signature;
    /**
     * Range recorded by getClipData; a start of 0 accepts every frame time, otherwise
     * pictureReceived keeps only times inside the inclusive range.
     */
    private long _queryStart;
    private long _queryStop;
    private String _encSerial;
    private int _eventId;
    private int _picId;
    private final IAlarmService alarmService;

    public AlertCacheLoader(AlertClip alertClip, IAlarmService alarmService) {
        _alertClip = alertClip;

        _loadAlert = true;

        this.alarmService = alarmService;
    }

    @Override
    public void setCache(Cache cache) {
        _cache = cache;
    }

    @Override
    public void cleanUp() {

    }

    @Override
    public void pictureReceived(long pictureTime, byte[] picture) {

        if (pictureTime == -1) {
            Logger.getInstance().logInfo("Discarding clip frame with time -1");
        }

        // Times 0 and -1 are rejected. With range 1000 to 2000, a frame at 1500 is kept and one at
        // 2500 is dropped. The lists must already exist, which getClipData ensures before asking
        // for the clip.
        if (_loadAlert
            && (pictureTime != 0 && pictureTime != -1)
            && (_queryStart == 0 || // no requested start/end times
            (pictureTime >= _queryStart && pictureTime <= _queryStop))) {

            // A repeated time is listed twice, while the map keeps only the last picture for it.
            _imageTimes.add(pictureTime);
            _images.put(pictureTime, picture);
        }
    }

    @Override
    public void signatureReceived(byte[] signature) {
        _signature = signature;
    }

    @Override
    public void audioReceived(long time, byte[] audioData) {

        if (_loadAlert) {
            // Only the most recent audio is kept, described by a single AudioData entry at the
            // given time.
            if (audioData != null) {
                _audioBuffer = audioData;
                _audioData = new AudioData[1];
                _audioData[0] = new AudioData(time, 1000000L);
            }
        }
    }

    @Override
    public void clipComplete() {

    }

    @Override
    public MovieData[] getClipData(long startTime, long stopTime, IProgressCallback callback) {

        _imageTimes = new LongList();
        _images = new HashMap();

        _queryStart = startTime;
        _queryStop = stopTime;

        // The returned array reflects only frames delivered through the listener callbacks before
        // this call returns.
        alarmService.retrieveAlarmClip(_alertClip.getDeviceId(), _alertClip.getAlertGuid(),
            _alertClip.getCameraVarId(), _alertClip.getTime(), this);

        // Sorting puts the returned MovieData in ascending time order, whatever order the
        // callbacks used.
        _imageTimes.sort();

        MovieData[] ret = new MovieData[_imageTimes.size()];

        for (int i = 0; i < _imageTimes.size(); i++) {
            ret[i] = new MovieData(_imageTimes.get(i));
            ret[i].setSize(((byte[])_images.get(_imageTimes.get(i))).length);
        }

        return ret;
    }

    @Override
    public AudioData[] getAudioData(long startTime, long endTime) {
        // Ignores the range and returns the latest audio array, or null if none was received.
        return _audioData;
    }


    @Override
    public synchronized void getPictures(long startTime, long stopTime, boolean fetch) {

        boolean addedPic = false;

        if (_imageTimes != null) {

            // Pending audio goes to the cache once; clearing the buffer stops later calls from
            // adding it again.
            if (_audioBuffer != null) {
                _cache.addAudio(_audioData[0].getTime(), _audioBuffer);
                _audioBuffer = null;
            }

            for (int i = 0; i < _imageTimes.size(); i++) {

                long pictureTime = _imageTimes.get(i);

                if (pictureTime >= startTime && pictureTime <= stopTime) {

                    Long pictureTimeObj = pictureTime;

                    if (_images.containsKey(pictureTimeObj)) {
                        addedPic = true;
                        // Removing the picture means each frame is handed to the cache at most
                        // once per load.
                        _cache.addPicture(pictureTime, (byte[])_images.remove(pictureTimeObj));
                    }
                }
            }
        }

        // Nothing was added, either because nothing is loaded yet or because every picture in the
        // range has been handed over. Loading is re-enabled, the range is fetched again, and the
        // call repeats once without fetching, so a range that holds no frames ends there.
        if (!addedPic && fetch) {
            _loadAlert = true;
            getClipData(startTime, stopTime, null);
            getPictures(startTime, stopTime, false);
        }
    }

    @Override
    public AudioData[] getAllAudio() {
        return _audioData;
    }

    @Override
    public boolean canSignAVI() {
        return _signature != null;
    }

    @Override
    public byte[][] getSignatures() {
        // Returns a one-element array holding the received signature, or null when none arrived.
        byte[][] ret = null;

        if (_signature != null) {
            ret = new byte[1][];
            ret[0] = _signature;
        }

        return ret;
    }

    @Override
    public void stopPictureRequest() {
        // Later frames and audio are ignored until getPictures re-enables loading.
        _loadAlert = false;
    }
}
