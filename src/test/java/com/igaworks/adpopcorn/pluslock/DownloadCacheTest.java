/*
 * Runs DownloaderThread and ImageCache under Robolectric against real local HTTP servers: an
 * AdServer serving image and video paths, and one-shot sockets from serveOnce that send a
 * hand-written response. Downloads finish on their own thread and deliver on the main looper, so
 * each check first waits, either by polling with idleWhile or by joining the thread and idling
 * once. The tests check both the callback's fileSaved flag and the cache files named after the
 * requested URL.
 */
package com.igaworks.adpopcorn.pluslock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.igaworks.adpopcorn.pluslock.cache.DownloaderThread;
import com.igaworks.adpopcorn.pluslock.cache.ImageCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import standin.AdServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadCacheTest {

  /**
   * Polls up to 250 times at 20 ms, about 5 s, idling the main looper each time so posted
   * callbacks run; it never fails by itself and leaves that to the asserts that follow.
   */
  private static void idleWhile(java.util.concurrent.Callable<Boolean> waiting) throws Exception {
    for (int i = 0; i < 250 && waiting.call(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void servedImageIsSavedDecodedDeliveredAndCached() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AdServer server = new AdServer();
    final String url = server.url() + "/images/ad_web.png";
    final List<String> delivered = new ArrayList<>();
    new DownloaderThread(app, url, new ImageView(app), 0, 0, new ImageCache.DownloadCallback() {
      @Override public void onBitmapLoaded(Bitmap bitmap, String from, boolean fileSaved) {
        delivered.add(bitmap.getWidth() + "x" + bitmap.getHeight() + " " + from + " " + fileSaved);
      }
    }, true).start();
    idleWhile(() -> delivered.isEmpty());
    // The callback reports width x height, the URL it came from and whether the file was saved;
    // the served image is 320 by 160.
    assertEquals("320x160 " + url + " true", delivered.get(0));
    assertTrue(ImageCache.cacheFile(url).exists());
    assertNotNull(ImageCache.bitmapCache.get(url));

    // A view gets the cached image at once; an image not cached yet comes by download.
    ImageView view = new ImageView(app);
    // There is no waiting before the assert, so a cached URL must set the drawable synchronously.
    ImageCache.loadImage(app, url, view, 0, 0);
    assertNotNull(view.getDrawable());
    final ImageView other = new ImageView(app);
    ImageCache.loadImage(app, server.url() + "/images/ad_sign.png", other, 0, 0);
    idleWhile(() -> other.getDrawable() == null);
    assertNotNull(other.getDrawable());
    server.stop();
  }

  /** A server that answers one request with head and a body of bodyBytes zeros; its address. */
  private static String serveOnce(String head, int bodyBytes) throws Exception {
    // Port 0 picks a free port, and a backlog of 1 is enough for the single connection.
    final ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
    new Thread(() -> {
      // try-with-resources closes both sockets after the write, which ends the body early when the
      // head promises more bytes than are sent.
      try (ServerSocket listening = socket; Socket client = listening.accept()) {
        // Reads one chunk of the request, up to 4096 bytes, before answering; the rest is ignored.
        client.getInputStream().read(new byte[4096]);
        OutputStream out = client.getOutputStream();
        out.write(head.getBytes());
        out.write(new byte[bodyBytes]);
        out.flush();
      } catch (Exception ignored) {
      }
    }).start();
    return "http://127.0.0.1:" + socket.getLocalPort();
  }

  private static List<Boolean> download(String url) throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    final List<Boolean> saved = new ArrayList<>();
    DownloaderThread downloader = new DownloaderThread(app, url, new ImageView(app), 0, 0, new ImageCache.DownloadCallback() {
      @Override public void onBitmapLoaded(Bitmap bitmap, String from, boolean fileSaved) {
        saved.add(fileSaved);
      }
    }, true);
    downloader.start();
    // Joins for at most 10 s, then idles the main looper once so the callback posted there can
    // run; an empty list means no callback came.
    downloader.join(10000);
    shadowOf(Looper.getMainLooper()).idle();
    return saved;
  }

  @Test
  public void truncatedImageIsDropped() throws Exception {
    // The head promises 5000 bytes, but only 100 zero bytes arrive before the socket closes.
    String url = serveOnce("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 5000\r\n\r\n", 100) + "/images/cut.png";
    // Whatever could be decoded of it, the cut file is not kept.
    assertFalse(download(url).contains(true));
    assertFalse(ImageCache.cacheFile(url).exists());
  }

  @Test
  public void redirectedImageAndVideoAreKept() throws Exception {
    AdServer server = new AdServer();
    String url = serveOnce("HTTP/1.1 302 Found\r\nLocation: " + server.url() + "/images/ad_sign.png\r\nContent-Length: 0\r\n\r\n", 0)
        + "/images/moved.png";
    // The 302 is followed to AdServer's image, yet the cache file is named after the original URL.
    assertTrue(download(url).contains(true));
    assertTrue(ImageCache.cacheFile(url).exists());

    String video = serveOnce("HTTP/1.1 302 Found\r\nLocation: " + server.url() + "/video/trailer.mp4\r\nContent-Length: 0\r\n\r\n", 0)
        + "/video/moved.mp4";
    // The two-argument constructor saves a video; its file must also sit under the redirecting URL
    // and have the full expected length.
    DownloaderThread downloader = new DownloaderThread(RuntimeEnvironment.getApplication(), video);
    downloader.start();
    downloader.join(10000);
    assertEquals(2079, ImageCache.videoFile(video).length());
    server.stop();
  }
}
