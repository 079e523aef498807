/*
 * Checks LayoutHelper's dp conversion and layout-parameter setters, and FileUtils' path, size,
 * extension and MIME lookups. Density and orientation come from Robolectric qualifiers. Content
 * URIs are served by a small provider registered under the media.test authority, and file URIs
 * point at a real file written into the cache directory.
 */
package com.naver.glink.android.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.naver.glink.android.sdk.ActivityUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LayoutAndFileTest {
  private Context context;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    ActivityUtils.init(context, 1, 0, false, false);
  }

  @Test
  @Config(qualifiers = "land-xhdpi")
  public void dpFollowDensityAndOrientation() {
    // xhdpi has a density of 2, so 1.5 dp gives 3 px.
    assertEquals(3, LayoutHelper.dpToPx(1.5f));
    // The expected 20 is the first value times the density of 2, not the second value's 60.
    assertEquals(20, LayoutHelper.dpToPxAdaptive(10, 30));
  }

  @Test
  public void sizesAndMarginsKeepTheirSpecialValues() {
    View view = new View(context);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10);
    params.setMargins(1, 2, 3, 4);
    view.setLayoutParams(params);

    // WRAP_CONTENT passed as the height leaves the existing height of 10 untouched, while 50
    // replaces the MATCH_PARENT width.
    LayoutHelper.setSize(view, 50, ViewGroup.LayoutParams.WRAP_CONTENT);
    assertEquals(50, view.getLayoutParams().width);
    assertEquals(10, view.getLayoutParams().height);
    // Negative arguments keep the current margin: -1 and -2 leave left 1 and right 3, while 20 and
    // 40 are set.
    LayoutHelper.setMargins(view, -1, 20, -2, 40);
    assertEquals(1, params.leftMargin);
    assertEquals(20, params.topMargin);
    assertEquals(3, params.rightMargin);
    assertEquals(40, params.bottomMargin);

    // The spacer fills its parent's width and takes 12 as its height.
    View spacer = LayoutHelper.createSpacer(context, new FrameLayout(context), 12, android.R.color.white);
    assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, spacer.getLayoutParams().width);
    assertEquals(12, spacer.getLayoutParams().height);
  }

  /**
   * Answers every query with one row: the file path when the first projected column is _data,
   * otherwise the size 2048. All other operations do nothing.
   */
  public static class MediaProvider extends ContentProvider {
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
      MatrixCursor cursor = new MatrixCursor(projection);
      cursor.addRow(new Object[]{"_data".equals(projection[0]) ? "/sdcard/DCIM/a.jpg" : (Object) 2048L});
      return cursor;
    }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
  }

  @Test
  public void fileAndContentUrisGivePathAndSize() throws Exception {
    // Registers the provider so content URIs with the media.test authority resolve to it.
    Robolectric.setupContentProvider(MediaProvider.class, "media.test");
    Uri content = Uri.parse("content://media.test/images/1");
    assertEquals("/sdcard/DCIM/a.jpg", FileUtils.getPath(context, content));
    assertEquals(2048L, FileUtils.getFileSize(context, content));

    File file = new File(context.getCacheDir(), "clip.mp4");
    try (FileOutputStream out = new FileOutputStream(file)) {
      out.write(new byte[100]);
    }
    // A file URI gives the file's own path and its length of 100 bytes.
    assertEquals(file.getPath(), FileUtils.getPath(context, Uri.fromFile(file)));
    assertEquals(100L, FileUtils.getFileSize(context, Uri.fromFile(file)));
    // A web URL has no local path, so the result is null.
    assertNull(FileUtils.getPath(context, Uri.parse("https://example.com/a.jpg")));
  }

  @Test
  public void extensionsAndMimeTypes() {
    // Only the part after the last dot counts; a name that starts with its only dot, or ends in a
    // dot, has an empty extension.
    assertEquals("gz", FileUtils.getExtension(new File("a.tar.gz")));
    assertEquals("", FileUtils.getExtension(new File(".nomedia")));
    assertEquals("", FileUtils.getExtension(new File("a.")));
    assertEquals("image/png", FileUtils.getMimeType(new File("b.png")));
    // An unknown extension falls back to the generic binary type.
    assertEquals("application/octet-stream", FileUtils.getMimeType(new File("c.unknownext")));
  }
}
