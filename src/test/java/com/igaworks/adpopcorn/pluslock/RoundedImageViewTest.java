/*
 * Draws a solid red 100x100 bitmap through a RoundedImageView built with 30f into an offscreen
 * bitmap and samples three pixels: the centre and the middle of the top edge stay red, while pixel
 * (1,1) in the corner keeps zero alpha, so only the corners are cut away and not the whole border.
 */
package com.igaworks.adpopcorn.pluslock;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.igaworks.adpopcorn.pluslock.widget.RoundedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RoundedImageViewTest {

  @Test
  public void drawsTheBitmapWithRoundCorners() {
    Bitmap red = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    RoundedImageView view = new RoundedImageView(RuntimeEnvironment.getApplication(), 30f);
    view.setImageBitmap(red);
    // Measuring and laying out at exactly 100x100 has to happen before draw; a view with no size
    // would leave the target bitmap empty.
    view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 100, 100);
    Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(drawn));
    assertEquals(Color.RED, drawn.getPixel(50, 50));
    assertEquals(Color.RED, drawn.getPixel(50, 1));
    assertEquals(0, Color.alpha(drawn.getPixel(1, 1)));
  }
}
