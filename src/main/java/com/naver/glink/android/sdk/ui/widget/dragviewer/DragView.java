/*
 * Tracks a vertical drag over a viewer page. On a down, the intercept step notes where the finger
 * went down; it takes over once the finger moves past the touch slop while the scale is 1 or less.
 * While dragging, the view follows the finger and posts DRAGGING on each move. On release or
 * cancel it snaps back, posts IDLE and clicks itself. The scale comes from the image holder
 * through onScaleChanged, so a zoomed image keeps its own touches.
 */
package com.naver.glink.android.sdk.ui.widget.dragviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.naver.glink.android.sdk.ui.viewer.holder.ImageViewerHolder;
import com.naver.glink.android.sdk.util.EventBusHelper;

/**
 * A viewer page that follows the finger up and down while it is not zoomed in, and says so on the
 * event bus. Letting go of a drag presses the page (performClick), the press that ends the drag.
 */
public class DragView extends FrameLayout implements ImageViewerHolder.ScaleListener {

  public enum DragState {
    IDLE, DRAGGING
  }

  public static class DragEvent {
    public final DragState state;

    public DragEvent(DragState state) {
      this.state = state;
    }
  }

  private final int touchSlop;
  /**
   * Last zoom reported; above 1 the page does not drag.
   */
  private float scale = 1f;
  /**
   * Raw screen y of the last down, used for both the slop test and the offset. Raw coordinates are
   * needed because the view moves while it is dragged.
   */
  private float downY;
  private boolean dragging;

  public DragView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // The system's minimum move, in pixels, before a touch counts as a drag.
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
  }

  @Override
  public void onScaleChanged(float scale) {
    this.scale = scale;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
      // A new gesture clears any drag state left from the last one.
      downY = ev.getRawY();
      dragging = false;
    } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && scale <= 1f
        && Math.abs(ev.getRawY() - downY) > touchSlop) {
      // Crossing the slop once is enough: dragging stays true for the rest of the gesture even if
      // the finger comes back.
      dragging = true;
      EventBusHelper.post(new DragEvent(DragState.DRAGGING));
    }
    // Once this returns true, the rest of the gesture comes to onTouchEvent and the child receives
    // a cancel.
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    switch (ev.getActionMasked()) {
      case MotionEvent.ACTION_MOVE:
        // A drag that starts where no child takes the touch never passes the intercept.
        if (dragging || onInterceptTouchEvent(ev)) {
          // Example: down at y 500 and the finger now at 620 shifts the page 120 pixels down.
          setTranslationY(ev.getRawY() - downY);
          EventBusHelper.post(new DragEvent(DragState.DRAGGING));
        }
        // Claiming every action keeps the rest of the gesture coming to this view.
        return true;
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_CANCEL:
        if (dragging) {
          dragging = false;
          setTranslationY(0);
          EventBusHelper.post(new DragEvent(DragState.IDLE));
          // Happens only after a real drag; a release that never crossed the slop produces no
          // click from here.
          performClick();
        }
        return true;
      default:
        return true;
    }
  }
}
