/*
 * Stand-in for the device's screen capture service (the system side of MediaProjection), which a
 * Robolectric run lacks. It is not the real service and captures nothing: it hands the app a
 * projection through the consent screen's result, as the system does, tells the projection's
 * callbacks when it is stopped, and tells a released recording display that it stopped, which the
 * system does and Robolectric leaves out. The glink example and tests use it.
 */
package standin;

import android.content.Intent;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class ScreenCapture extends Binder implements IMediaProjection {

  private final List<IMediaProjectionCallback> callbacks = new ArrayList<>();
  private boolean stopped;

  public ScreenCapture() {
    attachInterface(this, "android.media.projection.IMediaProjection");
  }

  /** The data of the consent screen's RESULT_OK, carrying a new projection. */
  public static Intent consentResult() {
    return new Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, (IBinder) new ScreenCapture());
  }

  /**
   * Runs the app's release of a recording display, then does what the system does once it is
   * released: the display's owner hears that it stopped.
   */
  public static void release(VirtualDisplay display, Runnable appRelease) throws RemoteException {
    IVirtualDisplayCallback token = display.getToken();
    appRelease.run();
    token.onStopped();
  }

  public boolean isStopped() {
    return stopped;
  }

  @Override public void start(IMediaProjectionCallback callback) {
    callbacks.add(callback);
  }

  @Override public void stop() throws RemoteException {
    stopped = true;
    for (IMediaProjectionCallback callback : new ArrayList<>(callbacks)) {
      callback.onStop();
    }
  }

  @Override public boolean canProjectAudio() {
    return false;
  }

  @Override public boolean canProjectVideo() {
    return true;
  }

  @Override public boolean canProjectSecureVideo() {
    return false;
  }

  @Override public int applyVirtualDisplayFlags(int flags) {
    return flags;
  }

  @Override public void registerCallback(IMediaProjectionCallback callback) {
    callbacks.add(callback);
  }

  @Override public void unregisterCallback(IMediaProjectionCallback callback) {
    callbacks.remove(callback);
  }

  /**
   * The cookie and task id passed to the setters are dropped, so getLaunchCookie always gives null
   * and getTaskId always -1, unlike the system's projection, which returns what was set.
   */
  @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() {
    return null;
  }

  @Override public int getTaskId() {
    return -1;
  }

  @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) {
  }

  @Override public void setTaskId(int taskId) {
  }

  @Override public boolean isValid() {
    return !stopped;
  }

  @Override public void notifyVirtualDisplayCreated(int displayId) {
  }

  @Override public IBinder asBinder() {
    return this;
  }
}
