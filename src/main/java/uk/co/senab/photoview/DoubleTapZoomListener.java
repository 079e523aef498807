/*
 * Handles taps on a zoomable image through the PhotoViewAttacher it is given: a double tap steps
 * the scale through medium, maximum and minimum around the tap point, and a confirmed single tap
 * goes to the attacher's photo or view tap listener. Every callback reads scales, listeners and
 * the display rect from the attacher at call time, and every callback does nothing while no
 * attacher is set.
 */
package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class DoubleTapZoomListener implements GestureDetector.OnDoubleTapListener
{
    private PhotoViewAttacher attacher;

    public DoubleTapZoomListener(final PhotoViewAttacher attacher) {
        this.setPhotoViewAttacher(attacher);
    }

    /**
     * The attacher can be replaced later; null disables every callback.
     */
    public void setPhotoViewAttacher(final PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        if (this.attacher == null) {
            return false;
        }
        // An ArrayIndexOutOfBoundsException from the attacher is swallowed, and the double tap is
        // still reported as consumed.
        try {
            final float scale = this.attacher.getScale();
            final float x = e.getX();
            final float y = e.getY();
            // Cycles the scale around the tap point, for example with min 1, medium 1.75 and max
            // 3: 1 goes to 1.75, then to 3, then back to 1.
            if (scale < this.attacher.getMediumScale()) {
                this.attacher.setScale(this.attacher.getMediumScale(), x, y, true);
                return true;
            }
            // A scale at or above the maximum skips this step and resets to the minimum below; for
            // example 3 with maximum 3 goes to 1.
            if (scale >= this.attacher.getMediumScale() && scale < this.attacher.getMaximumScale()) {
                this.attacher.setScale(this.attacher.getMaximumScale(), x, y, true);
                return true;
            }
            this.attacher.setScale(this.attacher.getMinimumScale(), x, y, true);
            return true;
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return true;
        }
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent motionEvent) {
        // Returns false, so the down, move and up events inside a double tap are not consumed
        // here.
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
        if (this.attacher == null) {
            return false;
        }
        final ImageView imageView = this.attacher.getImageView();
        if (null != this.attacher.getOnPhotoTapListener()) {
            // With no display rect, the tap falls through to the view listener.
            final RectF displayRect = this.attacher.getDisplayRect();
            if (null != displayRect) {
                final float x = motionEvent.getX();
                final float y = motionEvent.getY();
                if (displayRect.contains(x, y)) {
                    // Passes fractions of the displayed rect, for example left 100, width 400 and
                    // a tap at x 300 give 0.5.
                    this.attacher.getOnPhotoTapListener().onPhotoTap(imageView, (x - displayRect.left) / displayRect.width(), (y - displayRect.top) / displayRect.height());
                    return true;
                }
            }
        }
        // Reached when there is no photo listener, no display rect, or a tap outside the rect.
        // Returns false even after notifying.
        if (null != this.attacher.getOnViewTapListener()) {
            this.attacher.getOnViewTapListener().onViewTap(imageView, motionEvent.getX(), motionEvent.getY());
        }
        return false;
    }
}
