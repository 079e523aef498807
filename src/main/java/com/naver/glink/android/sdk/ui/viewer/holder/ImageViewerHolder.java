/*
 * Shows one image page of the media viewer in a zoomable PhotoView. bind loads through Glide only
 * for the selected page; an unselected page stops any running GIF and returns to the zoom recorded
 * when its image last loaded. Media already flagged with an error, or a failed load, shows the
 * error view and posts a ViewerStateEvent with VISIBLE, while a tap posts one with -1. When the
 * item view is a DragView it gets every scale change, and release detaches it, cancels loading and
 * frees the bitmap.
 */
package com.naver.glink.android.sdk.ui.viewer.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.MediaViewerDialog;
import com.naver.glink.android.sdk.ui.widget.dragviewer.DragView;
import com.naver.glink.android.sdk.util.EventBusHelper;

import uk.co.senab.photoview.DoubleTapZoomListener;
import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageViewerHolder implements ViewerHolder {

  private static final String TAG = ImageViewerHolder.class.getSimpleName();

  private final View view;
  private final ProgressBar progressBar;
  private final View errorView;
  private final View retryView;
  private final PhotoView photoView;

  /**
   * Set only when the item view is a DragView; otherwise null, so scale changes go nowhere.
   */
  private ScaleListener scaleListener;
  /**
   * Zoom captured when Glide delivers the image; stays 0 until a load succeeds.
   */
  private float lastScale;

  public ImageViewerHolder(View itemView) {
    this.view = itemView;
    progressBar = itemView.findViewById(R.id.full_image_progress);
    errorView = itemView.findViewById(R.id.viewer_error_view);
    retryView = itemView.findViewById(R.id.retry);

    photoView = itemView.findViewById(R.id.full_image);
    // The cast requires PhotoView's implementation to be a PhotoViewAttacher for double-tap zoom
    // to work.
    photoView.setOnDoubleTapListener(new DoubleTapZoomListener((PhotoViewAttacher) photoView.getIPhotoViewImplementation()));
    photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
      @Override
      public void onViewTap(View view, float x, float y) {
        // -1 marks a tap; error paths post View.VISIBLE, so subscribers tell them apart by value.
        EventBusHelper.post(new MediaViewerDialog.ViewerStateEvent(-1));
      }
    });

    if (itemView instanceof DragView) {
      scaleListener = (DragView) itemView;
      photoView.setOnScaleChangeListener(new PhotoViewAttacher.OnScaleChangeListener() {
        @Override public void onScaleChange(float scaleFactor, float focusX, float focusY) {
          // Checked because release clears this field, so later scale callbacks are dropped.
          if (scaleListener != null) {
            scaleListener.onScaleChanged(photoView.getScale());
          }
        }
      });
    }
  }

  @Override public View getView() {
    return view;
  }

  @Override public void bind(final Context context, final MediaViewerDialog.From from, final ArticleMedia media, boolean selected) {
    if (selected) {
      loadImage(context, media);
      // Retry reruns the full selected bind with the same arguments, which reloads the image and
      // reattaches this listener.
      retryView.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          bind(context, from, media, true);
        }
      });
    } else {
      stopGif();
      // For example, a page loaded at scale 1.0 and zoomed to 2.0 is reset to 1.0 once another
      // page is selected.
      if (lastScale != photoView.getScale()) {
        photoView.setScale(lastScale); //기본값으로
      }
    }
  }

  private void loadImage(final Context context, final ArticleMedia media) {
    // Flagged media is never requested; its own message is shown with the retry button hidden.
    if (media.hasError()) {
      showError(media.getErrorMessage(true), false);
      return;
    } else {
      // Hides an error view left from an earlier failed attempt before loading again.
      errorView.setVisibility(View.GONE);
    }

    // Source bytes are cached on disk and no animation or transform is applied, so the PhotoView
    // receives the image at its own size for zooming.
    Glide.with(context)
        .load(media.getViewerImageUri())
        .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
        .dontTransform()
        .listener(new RequestListener<Uri, GlideDrawable>() {
          @Override public boolean onException(Exception e, Uri model,
              Target<GlideDrawable> target, boolean isFirstResource) {
            showError(context.getString(R.string.network_error), true);
            // Returning false lets Glide go on with its default failure handling for the target.
            return false;
          }

          @Override public boolean onResourceReady(GlideDrawable resource, Uri model,
              Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
            progressBar.setVisibility(View.GONE);
            // The scale right after the image is set becomes the reset value bind uses for
            // unselected pages.
            lastScale = photoView.getScale();
            return false;
          }
        })
        .into(photoView);
  }

  private void showError(String message, boolean retry) {
    errorView.setVisibility(View.VISIBLE);
    TextView textView = errorView.findViewById(R.id.message);
    textView.setText(message);
    retryView.setVisibility(retry ? View.VISIBLE : View.GONE);
    EventBusHelper.post(new MediaViewerDialog.ViewerStateEvent(View.VISIBLE));
  }

  private void stopGif() {
    // Only animated GIF drawables need stopping; any other drawable is left as is.
    if (photoView.getDrawable() instanceof GifDrawable) {
      ((GifDrawable) photoView.getDrawable()).stop();
    }
  }

  @Override public void release() {
    stopGif();
    // Cancels any pending Glide request before the bitmap is recycled, so a late result does not
    // land in the view.
    Glide.clear(photoView);
    recycleImage(photoView);
    photoView.setOnScaleChangeListener(null);
    scaleListener = null;
  }

  @Override public boolean isPlaying() {
    return false;
  }

  /**
   * Recycles a BitmapDrawable's bitmap, detaches its callback and clears the view; exceptions are
   * logged and swallowed so release still completes.
   */
  private static void recycleImage(ImageView image) {
    if (image == null) return;

    Drawable drawable;

    try {
      drawable = image.getDrawable();
    } catch (Exception e) {
      Log.d(TAG, "", e);
      return;
    }

    try {
      if (drawable instanceof BitmapDrawable) {
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        if (bitmap != null) {
          bitmap.recycle();
        }
        drawable.setCallback(null);
      }
      // Clearing the view keeps it from drawing a recycled bitmap.
      image.setImageDrawable(null);
    } catch (Exception e) {
      Log.d(TAG, "", e);
    }
  }

  /**
   * Implemented by DragView, which receives the PhotoView's current scale on each change.
   */
  public interface ScaleListener {
    void onScaleChanged(float scale);
  }
}
