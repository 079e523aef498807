package uk.co.senab.photoview;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

public class b_2 implements GestureDetector.OnDoubleTapListener
{
    private PhotoViewAttacher a;

    public b_2(final PhotoViewAttacher attacher) {
        this.a(attacher);
    }

    public void a(final PhotoViewAttacher mAttacher) {
        this.a = mAttacher;
    }

    @Override
    public boolean onDoubleTap(final MotionEvent e) {
        if (this.a == null) {
            return false;
        }
        try {
            final float scale = this.a.getScale();
            final float x = e.getX();
            final float y = e.getY();
            // Cycles the scale around the tap point, for example with min 1, medium 1.75 and max
            // 3: 1 goes to 1.75, then to 3, then back to 1.
            if (scale < this.a.getMediumScale()) {
                this.a.setScale(this.a.getMediumScale(), x, y, true);
                return true;
            }
            if (scale >= this.a.getMediumScale() && scale < this.a.getMaximumScale()) {
                this.a.setScale(this.a.getMaximumScale(), x, y, true);
                return true;
            }
            this.a.setScale(this.a.getMinimumScale(), x, y, true);
            return true;
        }
        catch (ArrayIndexOutOfBoundsException ex) {
            return true;
        }
    }

    @Override
    public boolean onDoubleTapEvent(final MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent motionEvent) {
        if (this.a == null) {
            return false;
        }
        final ImageView imageView = this.a.getImageView();
        if (null != this.a.getOnPhotoTapListener()) {
            final RectF displayRect = this.a.getDisplayRect();
            if (null != displayRect) {
                final float x = motionEvent.getX();
                final float y = motionEvent.getY();
                if (displayRect.contains(x, y)) {
                    // Passes fractions of the displayed rect, for example left 100, width 400 and
                    // a tap at x 300 give 0.5.
                    this.a.getOnPhotoTapListener().onPhotoTap(imageView, (x - displayRect.left) / displayRect.width(), (y - displayRect.top) / displayRect.height());
                    return true;
                }
            }
        }
        // Reached when there is no photo listener, no display rect, or a tap outside the rect.
        // Returns false even after notifying.
        if (null != this.a.getOnViewTapListener()) {
            this.a.getOnViewTapListener().onViewTap(imageView, motionEvent.getX(), motionEvent.getY());
        }
        return false;
    }
}
