/*
 * Records the screen into an MP4 file through a single shared instance: a MediaProjection mirrors
 * the screen into a VirtualDisplay that draws on MediaRecorder's input surface. start() asks for
 * capture permission through the given fragment when no projection is held, and the host must pass
 * the activity result to onActivityResult, which then calls startRecording. startRecording
 * prepares the recorder from the RecordConfig, creates the display and starts the recorder and a
 * one-second tick timer. stop() stops the recorder and the projection, and the recording display's
 * onStopped callback then clears the projection and the flags and reports the saved file. The
 * flags recording, requestingPermission and stopping block overlapping starts and stops, and
 * reset() clears them.
 */
package com.naver.glink.android.sdk.ui.capture;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import com.naver.glink.android.sdk.ActivityUtils;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Represents a screen recording service which encodes the screen output and
 * writes it to the file system.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class ScreenRecorder {
    private static final String TAG = "screenRecord";
    /**
     * onActivityResult rejects any result that does not carry this code.
     */
    private static final int REQUEST_CODE = 8864;

    private static ScreenRecorder instance;

    private RecordConfig config;
    private TickTimer timer;

    private RecordListener listener;

    /**
     * recording is set once the recorder is prepared and cleared in the display's onStopped
     * callback or by reset().
     */
    private boolean recording;
    private boolean requestingPermission;
    private boolean stopping;

    private MediaProjectionManager projectionManager;
    private MediaProjection mediaProjection;
    private ProjectionCallback projectionCallback = new ProjectionCallback();

    private VirtualDisplay display;
    private VirtualDisplay previewDisplay;
    /**
     * A value of 0 means not yet read; the density of the first starting activity's default
     * display is kept for every later virtual display.
     */
    private int densityDpi = 0;
    /**
     * One recorder is reused across recordings through reset(); it is replaced only after a failed
     * setup.
     */
    private MediaRecorder recorder = new MediaRecorder();

    /**
     * Number of presentation displays seen by the last start(); startRecording adds a 1x1 preview
     * display only when this is 0.
     */
    private int displayCount;

    /**
     * While the first instance is being built, the instance field is still null, so reset()
     * changes nothing; the flags start false from their field defaults.
     */
    private ScreenRecorder() {
        reset();
    }

    /**
     * Clears only the three flags; the recorder, displays, projection and timer are left as they
     * are.
     */
    public static void reset() {
        if (instance != null) {
            instance.recording = false;
            instance.requestingPermission = false;
            instance.stopping = false;
        }
    }

    public static ScreenRecorder getInstance() {
        if (instance == null) {
            synchronized (ScreenRecorder.class) {
                if (instance == null) {
                    instance = new ScreenRecorder();
                }
            }
        }
        return instance;
    }

    /**
     * Ignored until the instance exists; start() calls it after getInstance(), so the config
     * always takes effect there, and a null config makes getConfig build a 480 / BITRATE_MID
     * default.
     */
    public static void setConfig(RecordConfig config) {
        if (instance == null) {
            return;
        }
        getInstance().config = config;
    }

    /**
     * Does nothing when the fragment is null or a recording, permission request or stop is already
     * in progress; the fragment must be attached because its activity supplies the system
     * services.
     */
    public static void start(Fragment fragment, RecordConfig config) {
        synchronized (ScreenRecorder.class) {
            if (getInstance() != null
                    && fragment != null
                    && !getInstance().recording
                    && !getInstance().requestingPermission
                    && !getInstance().stopping) {

                DisplayManager dm = (DisplayManager) fragment.getActivity()
                        .getSystemService(Context.DISPLAY_SERVICE);
                if (dm != null) {
                    Display[] displays = dm.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
                    Log.d(TAG, "Display Count  " + displays.length);
                    for (Display display : displays) {
                        Log.d(TAG, "Display name " + display.getName() + " Display id " + display.getDisplayId());
                    }
                    getInstance().displayCount = displays.length;

                    setConfig(config);

                    // The density is read only on the first start and is then reused.
                    if (getInstance().densityDpi == 0) {
                        DisplayMetrics metrics = new DisplayMetrics();
                        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                        getInstance().densityDpi = metrics.densityDpi;
                    }

                    if (getInstance().projectionManager == null) {
                        getInstance().projectionManager
                                = (MediaProjectionManager) fragment.getActivity()
                                .getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    }

                    // With no projection held (the first start, or after onStopped dropped it) the
                    // user is asked for capture permission and recording waits for
                    // onActivityResult; otherwise the held projection is reused and recording
                    // starts at once.
                    if (getInstance().mediaProjection == null) {
                        fragment.startActivityForResult(getInstance().projectionManager.createScreenCaptureIntent(), REQUEST_CODE);
                        getInstance().requestingPermission = true;
                    } else {
                        getInstance().requestingPermission = false;
                        getInstance().mediaProjection.registerCallback(getInstance().projectionCallback, null);
                        getInstance().startRecording();
                    }
                }
            }
        }
    }

    /**
     * Returns without effect unless a recording is running and no stop is already in progress.
     */
    public static void stop() {
        synchronized (ScreenRecorder.class) {
            // stopping stays true until the recording display's onStopped callback, which runs
            // once the projection is stopped below, unless the recorder's stop fails.
            if (instance != null && instance.recording && !instance.stopping) {
                try {
                    instance.stopping = true;
                    try {
                        instance.recorder.stop();
                    } catch (RuntimeException e) {
                        // Stopping before any frame was encoded throws and leaves no usable file.
                        // It is reported as a recorder error, and the display, projection and
                        // timer are still let go below.
                        e.printStackTrace();
                        // reset() clears stopping, so the later onStopped callback does not report
                        // onSaved for this recording.
                        reset();
                        if (instance.listener != null) {
                            instance.listener.onStopped2();
                        }
                    }
                    // The recorder goes back to its idle state so prepareRecorder can configure it
                    // again on the next start.
                    instance.recorder.reset();
                    instance.releaseDisplay();
                    instance.stopProjection();
                    instance.timer.cancel();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    Log.e(TAG, "record stop error!");
                }
            }
        }
    }

    /**
     * Returns true only when this result started a recording. An unknown request code returns
     * false and leaves requestingPermission as it was; a denial clears requestingPermission and
     * returns false; a grant while already recording returns false.
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (instance != null) {
            if (requestCode != REQUEST_CODE) {
                Log.e(TAG, "Unknown request code: " + requestCode);
                return false;
            }
            instance.requestingPermission = false;
            if (resultCode != Activity.RESULT_OK) {
                Log.e(TAG, "Screen Cast Permission Denied " + requestCode);
                return false;
            }

            if (!instance.recording) {
                // The projection is created from the granted result code and intent returned by
                // the permission screen.
                instance.mediaProjection = instance.projectionManager.getMediaProjection(resultCode, intent);
                instance.mediaProjection.registerCallback(instance.projectionCallback, null);
                instance.startRecording();
                return true;
            }
        }
        return false;
    }

    /**
     * recording becomes true as soon as prepareRecorder succeeds, before any display exists; a
     * failed prepare leaves the flags as prepareRecorder set them.
     */
    private void startRecording() {
        if (ScreenRecorder.getInstance().prepareRecorder()) {
            ScreenRecorder.getInstance().recording = true;

            if (previewDisplay != null) {
                // new Handler() binds to the looper of the calling thread; the previous preview
                // display is released 100 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        previewDisplay.release();
                        previewDisplay = null;
                    }
                }, 100);
            }


            try {
                // Looks up the Unity player class; only when it is present and no presentation
                // display was found is a 1x1 preview display created before the recording display.
                Class.forName("com.unity3d.player.UnityPlayer");
                Log.d(TAG, "This is unity.");
                if (displayCount == 0) {
                    ScreenRecorder.getInstance().previewDisplay
                            = ScreenRecorder.getInstance().createVirtualDisplay(true);
                }
            } catch (ClassNotFoundException e) {
                Log.d(TAG, "This is not unity. normal action.");
            }
            ScreenRecorder.getInstance().display = ScreenRecorder.getInstance().createVirtualDisplay(false);

            // The recorder and the timer start only when the recording display was created.
            if (ScreenRecorder.getInstance().display != null) {
                ScreenRecorder.getInstance().recorder.start();
                if (ScreenRecorder.getInstance().timer != null) {
                    // The previous timer is cancelled first, so only one timer reports progress.
                    ScreenRecorder.getInstance().timer.cancel();
                }
                ScreenRecorder.getInstance().timer = new TickTimer();
                ScreenRecorder.getInstance().timer.start();
            }
        }
    }

    /**
     * Without a config, a 480 / BITRATE_MID config is built and kept for later calls.
     */
    private RecordConfig getConfig() {
        if (config == null) {
            config = new RecordConfig(RecordConfig.RES_480, RecordConfig.BITRATE_MID);
        }
        return config;
    }

    /**
     * The setters run in the order MediaRecorder's state machine needs: sources first, then output
     * format, then encoders, rates, size and output file, and prepare last. Audio source and audio
     * encoder are both set only when RECORD_AUDIO is granted.
     */
    private boolean prepareRecorder() {
        synchronized (this) {
            try {
                recorder.reset();
                recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
                if (ActivityUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                }
                recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
                recorder.setVideoFrameRate(getConfig().getFrameRate());
                recorder.setVideoEncodingBitRate(getConfig().getBitrate());
                if (ActivityUtils.hasPermission(Manifest.permission.RECORD_AUDIO)) {
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setAudioEncodingBitRate(128000);
                }

                // A null size returns false without notifying the listener and leaves the recorder
                // configured but not prepared.
                Point videoSize = getConfig().getVideoSize();
                if (videoSize == null) {
                    return false;
                }
                recorder.setVideoSize(videoSize.x, videoSize.y);
                recorder.setOutputFile(getConfig().getOutputPath());
                recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                    @Override
                    public void onInfo(MediaRecorder mr, int what, int extra) {
                        Log.i(TAG, "record onInfo" + what + " " + extra);
                    }
                });

                recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        Log.i(TAG, "record onError" + what + " " + extra);
                        // Clears the flags, lets the display and projection go and notifies the
                        // listener; the recorder itself is not released here.
                        reset();
                        releaseDisplay();
                        stopProjection();

                        if (listener != null) {
                            listener.onStopped2();
                        }
                    }
                });

                prepare();
            } catch (Exception e) {
                e.printStackTrace();
                // Releasing the recorder after a setup failure drops its resources; a new one
                // serves the next start.
                recorder.release();
                recorder = new MediaRecorder();
                reset();

                if (listener != null) {
                    listener.onStopped2();
                }
                return false;
            }
        }
        return true;
    }

    /**
     * With true, builds a 1x1 display named TAG + "true" that has no surface and no callback. With
     * false, builds a display at the config's video size that draws on the recorder's surface,
     * with a callback that ends the recording.
     */
    private VirtualDisplay createVirtualDisplay(boolean isVirtual) {
        VirtualDisplay display = null;
        Point videoSize = getConfig().getVideoSize();
        if (isVirtual) {
            videoSize.x = 1;
            videoSize.y = 1;
        }
        if (videoSize != null) {
            display = mediaProjection.createVirtualDisplay(TAG + isVirtual,
                    videoSize.x,
                    videoSize.y,
                    densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION,
                    isVirtual ? null : recorder.getSurface(),
                    isVirtual ? null : new VirtualDisplay.Callback() {
                        @Override
                        public void onPaused() {
                            super.onPaused();
                            Log.i(TAG, "record callback onPaused");
                        }

                        @Override
                        public void onResumed() {
                            super.onResumed();
                            Log.i(TAG, "record callback onResumed");

                            if (listener != null) {
                                listener.onResumed2();
                            }
                        }

                        @Override
                        public void onStopped() {
                            super.onStopped();
                            Log.i(TAG, "record callback onStopped");

                            try {
                                if (mediaProjection != null) {
                                    mediaProjection.unregisterCallback(projectionCallback);
                                    mediaProjection = null;
                                }
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                Log.e(TAG, "record stop error!");
                            }

                            // Only a stop() that stopped the recorder leaves a file. After a
                            // recorder error or a failed stop, reset() has cleared stopping.
                            if (listener != null && ScreenRecorder.getInstance().stopping) {
                                listener.onSaved(getConfig().getOutputPath());
                            }

                            // Both flags are cleared in every case, so a new start() can proceed.
                            ScreenRecorder.getInstance().recording = false;
                            ScreenRecorder.getInstance().stopping = false;
                        }
                    }, null);

        }

        return display;
    }

    private void prepare() throws IOException {
        recorder.prepare();
    }

    /**
     * Releases the recording display but keeps the field, so a later call releases the same object
     * again.
     */
    private void releaseDisplay() {
        if (display == null) {
            return;
        }
        display.release();
    }

    /**
     * The field is cleared only in the recording display's onStopped callback.
     */
    private void stopProjection() {
        if (mediaProjection != null) {
            mediaProjection.stop();
        }
    }

    public void setListener(RecordListener listener) {
        this.listener = listener;
    }

    /**
     * Only logs the projection's stop; it is registered on every start.
     */
    class ProjectionCallback extends MediaProjection.Callback {
        private ProjectionCallback() {
        }

        @Override
        public void onStop() {
            Log.i(TAG, "record MediaProjectionCallback onStop");
        }
    }

    /**
     * Counts recording time in whole seconds. The first tick comes 1 ms after start() and then
     * every 1000 ms, and each tick hands the count (0, 1, 2, ...) to the TickHandler. The task
     * cancels itself once the instance is no longer recording.
     */
    class TickTimer extends Timer {
        TimerTask tickTask;
        /**
         * The handler is created with the timer, so progress is delivered on the looper of the
         * thread that runs startRecording.
         */
        Handler handler = new TickHandler();

        int tick = 0;

        public TickTimer() {
            tickTask = new TimerTask() {
                @Override
                public void run() {
                    // if recroder is null, or recorder is already change to not recording state
                    if (instance == null || !instance.recording) {
                        this.cancel();
                        return;
                    }

                    Message m = new Message();
                    m.arg1 = tick++;
                    handler.sendMessage(m);
                }
            };
        }

        public void start() {
            scheduleAtFixedRate(tickTask, 1, 1000);
        }
    }

    class TickHandler extends Handler {
        private TickHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // onProgress receives the tick count, which starts at 0 when recording begins.
            if (listener != null) {
                listener.onProgress(msg.arg1);
            }
        }
    }

    /**
     * onStopped2 reports recorder errors or setup failure, onSaved reports the file once the
     * recording display stops after stop(), and onProgress reports elapsed seconds.
     */
    public interface RecordListener {
        /**
         * Called when the recording display resumes.
         */
        void onResumed2();

        void onProgress(long second);

        void onStopped2();

        void onSaved(String path);
    }
}
