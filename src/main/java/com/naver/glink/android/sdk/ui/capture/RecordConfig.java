/*
 * Holds the settings for one screen recording: a capture width, a frame rate and a video bitrate
 * scaled to that width. If the width or bitrate is not one of the named constants, the constructor
 * falls back to the static defaults. getVideoSize derives the second dimension from the current
 * display's aspect ratio and rounds both sides up to multiples of 16. getOutputPath builds a
 * timestamped MP4 path in the public Movies directory on first use and then keeps it.
 */
package com.naver.glink.android.sdk.ui.capture;

import android.graphics.Point;
import android.os.Environment;

import com.naver.glink.android.sdk.ActivityUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RecordConfig {
    public static final int RES_360 = 360;
    public static final int RES_480 = 480;
    public static final int RES_720 = 720;

    public static final int BITRATE_LOW = 900000;
    public static final int BITRATE_MID = 2200000;
    public static final int BITRATE_HIGH = 4000000;

    /**
     * These defaults are public and mutable, so the fallback in applyDefaults uses whatever they
     * hold when a config is built.
     */
    public static int defaultWidth = RES_480;
    public static int defaultBitrate = BITRATE_MID;
    public static int defaultFrameRate = 30;

    private int width;
    private int frameRate;
    private int videoBitrate;

    // all file released path keep same.
    private String outputPath;

    /**
     * The bitrate is computed from the given values first, and then kept only if both width and
     * bitrate are among the named constants; any other pair is overwritten by applyDefaults.
     */
    public RecordConfig(int width, int bitrate) {
        this.width = width;
        this.frameRate = defaultFrameRate;
        computeBitrate(width, bitrate);

        if (width == RES_480 || width == RES_720 || width == RES_360) {
            if (bitrate == BITRATE_LOW || bitrate == BITRATE_MID || bitrate == BITRATE_HIGH) {
                return;
            }
        }
        applyDefaults();
    }

    private void applyDefaults() {
        // current config is wrong
        this.width = defaultWidth;
        this.frameRate = defaultFrameRate;
        // The default bitrate goes through the same width scaling, so with the stock defaults
        // (480, BITRATE_MID) the result is 1540000.
        computeBitrate(this.width, defaultBitrate);
    }

    /**
     * 720 keeps the requested bitrate, 480 and any unknown width take 70% of it, and 360 takes
     * 50%; for example 360 with BITRATE_HIGH gives 2000000.
     */
    private void computeBitrate(int width, int bitrate) {
        if (width == RES_720) {
            this.videoBitrate = bitrate;
        } else if (width == RES_480) {
            this.videoBitrate = (int) (bitrate * 0.7f);
        } else if (width == RES_360) {
            this.videoBitrate = (int) (bitrate * 0.5f);
        } else {
            // default RES_480
            this.videoBitrate = (int) (bitrate * 0.7f);
        }
    }

    public int getWidth() {
        return width;
    }

    public int getFrameRate() {
        return frameRate;
    }

    /**
     * recorder.setVideoEncodingBitRate() usage
     */
    public int getBitrate() {
        return this.videoBitrate;
    }

    /**
     * Returns null when the display size is unknown; prepareRecorder treats that as a failed
     * setup.
     */
    public Point getVideoSize() {
        Point size = new Point();
        boolean isLandscape = ActivityUtils.isLandscape();
        Point displaySize = ActivityUtils.getDisplayHelper().getDisplaySize();
        if (displaySize == null) {
            return null;
        }
        if (isLandscape) {
            // In landscape the configured width becomes the height and the width follows the
            // display ratio: width 480 on a 1920x1080 display gives x = 480 / 1080 * 1920 = 853
            // after truncation.
            size.x = (int) ((double) this.width / displaySize.y * displaySize.x);
            size.y = this.width;
        } else {
            // portrait is default mode
            size.x = this.width;
            size.y = (int) ((double) this.width / displaySize.x * displaySize.y);
        }

        // capture size need to be dividable by 16
        if (size.x % 16 != 0) {
            // Rounds up to the next multiple of 16: 853 / 16 = 53, plus 1 is 54, shifted left by 4
            // is 864; a side already divisible by 16, such as 480, is left unchanged.
            size.x = ((size.x / 16) + 1) << 4;
        }
        if (size.y % 16 != 0) {
            size.y = ((size.y / 16) + 1) << 4;
        }

        return size;
    }

    /**
     * The path is built once per config and cached, so every later recording that uses the same
     * config writes to the same file name.
     */
    public String getOutputPath() {
        if (outputPath == null) {
            final File directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
            if (!directory.exists()) {
                directory.mkdir();
            }
            // The File's string form is joined with a name that already starts with "/".
            outputPath = directory + buildFileName();
        }
        return outputPath;
    }

    private String buildFileName() {
        return "/NCR_" + formatTimestamp(System.currentTimeMillis()) + ".mp4";
    }

    private String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp);
        // The timestamp has second resolution and uses the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return format.format(date);
    }

}
