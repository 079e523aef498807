/*
 * Builds one hidden page per media item up front, each with its holder. showPage makes one page
 * visible at a time, binding it with selected true and rebinding the page it leaves with false.
 * The dialog listens on the event bus only between onStart and onStop: ViewerStateEvent sets or
 * toggles the controls and ViewerCloseEvent dismisses the dialog. onStop releases every holder and
 * forgets the current page, while startIndex remembers it for the next onStart.
 */
package com.naver.glink.android.sdk.ui.viewer;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.naver.glink.android.sdk.R;
import com.naver.glink.android.sdk.api.response.ArticleMedia;
import com.naver.glink.android.sdk.ui.viewer.holder.ImageViewerHolder;
import com.naver.glink.android.sdk.ui.viewer.holder.VideoViewerHolder;
import com.naver.glink.android.sdk.ui.viewer.holder.ViewerHolder;
import com.naver.glink.android.sdk.util.EventBusHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows an article's images and videos full screen, one page at a time, with its controls (close,
 * previous, next and the page number) above them.
 */
public class MediaViewerDialog extends Dialog {

  /** Where the viewer was opened from. */
  public enum From {
    ARTICLE, BANNER
  }

  /** -1 toggles the controls; View.VISIBLE or View.GONE shows or hides them. */
  public static class ViewerStateEvent {
    public final int visibility;

    public ViewerStateEvent(int visibility) {
      this.visibility = visibility;
    }
  }

  public static class ViewerCloseEvent {
  }

  private final List<ArticleMedia> medias;
  private final From from;
  /**
   * Same order and size as medias, so an index names the same item in both lists.
   */
  private final List<ViewerHolder> holders = new ArrayList<>();
  private final View controls;
  private final TextView pageText;
  /**
   * Page shown on the next onStart; showPage keeps it equal to the page last shown.
   */
  private int startIndex;
  /**
   * -1 means no page is bound, as before the first onStart and after onStop.
   */
  private int current = -1;

  public MediaViewerDialog(Context context, List<ArticleMedia> medias, From from, int startIndex) {
    super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    this.medias = medias;
    this.from = from;
    this.startIndex = startIndex;
    setContentView(R.layout.viewer_dialog);
    controls = findViewById(R.id.viewer_controls);
    pageText = findViewById(R.id.viewer_page);

    ViewGroup pages = findViewById(R.id.viewer_pages);
    LayoutInflater inflater = LayoutInflater.from(context);
    for (ArticleMedia media : medias) {
      View page = inflater.inflate(media.isVideo() ? R.layout.viewer_video_item : R.layout.viewer_image_item, pages, false);
      page.setVisibility(View.GONE);
      // Pages are added in list order and stay hidden until showPage picks one.
      pages.addView(page);
      holders.add(media.isVideo() ? new VideoViewerHolder(page) : new ImageViewerHolder(page));
    }

    findViewById(R.id.viewer_close).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        dismiss();
      }
    });
    findViewById(R.id.viewer_prev).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Going past either end is dropped by showPage's range check, so the buttons need no
        // bounds of their own.
        showPage(current - 1);
      }
    });
    findViewById(R.id.viewer_next).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        showPage(current + 1);
      }
    });
  }

  @Override protected void onStart() {
    super.onStart();
    EventBusHelper.register(this);
    // With an empty list, index 0 is out of range, so nothing is shown and current stays -1.
    showPage(startIndex);
  }

  @Override protected void onStop() {
    EventBusHelper.unregister(this);
    for (ViewerHolder holder : holders) {
      holder.release();
    }
    // Released pages are bound again when the dialog is shown again, at the page left.
    current = -1;
    super.onStop();
  }

  /** Unbinds the page shown and binds the one at index; an index out of range is ignored. */
  public void showPage(int index) {
    // Example: with 3 pages and current at 2, next asks for 3 and returns here. Asking for the
    // page already shown also returns without rebinding it.
    if (index < 0 || index >= holders.size() || index == current) {
      return;
    }
    if (current >= 0) {
      // The page being left is rebound as not selected before it is hidden.
      holders.get(current).bind(getContext(), from, medias.get(current), false);
      holders.get(current).getView().setVisibility(View.GONE);
    }
    current = index;
    startIndex = index;
    holders.get(index).getView().setVisibility(View.VISIBLE);
    holders.get(index).bind(getContext(), from, medias.get(index), true);
    // One-based: index 0 of 3 pages shows "1 / 3".
    pageText.setText((index + 1) + " / " + holders.size());
  }

  public int getCurrentPage() {
    return current;
  }

  @Subscribe public void onViewerState(ViewerStateEvent event) {
    int visibility = event.visibility;
    // -1 flips between shown and hidden; any other value is applied as given.
    if (visibility == -1) {
      visibility = controls.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
    }
    controls.setVisibility(visibility);
  }

  @Subscribe public void onViewerClose(ViewerCloseEvent event) {
    dismiss();
  }
}
