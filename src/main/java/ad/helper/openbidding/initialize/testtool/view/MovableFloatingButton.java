/*
 * Turns raw touch events into either a drag or a click, with the button acting as its own touch
 * listener. ACTION_DOWN records where the finger started and the offset between the button's
 * translation and the finger. ACTION_MOVE, once past the tolerance, translates the button and
 * every anchor view to the same offset and notifies the move listener. ACTION_UP performs a click
 * only when no drag happened. Movement is held in translation, not layout position.
 */
package ad.helper.openbidding.initialize.testtool.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

/**
 * The test tool's floating button. Dragging moves it together with its anchor views (the menu
 * items) and reports each move to the move listener; a press without movement is a click.
 */
public class MovableFloatingButton extends ImageButton implements View.OnTouchListener {
    // Movement below this many pixels still counts as a click.
    private static final float CLICK_DRAG_TOLERANCE = 10;

    /**
     * Raw screen coordinates of the press, used to measure how far the finger has gone.
     */
    private float downRawX, downRawY;
    /**
     * Translation minus raw position at the press; adding the current raw position gives the new
     * translation. Example: translation 0 and a press at x 200 give dX -200, so a finger at 260
     * moves the button to translation 60.
     */
    private float dX, dY;
    private boolean isMoved = false;

    /**
     * An empty array rather than null, so the loop in onTouch runs zero times when no anchors were
     * set.
     */
    private View[] anchorViews = new View[0];
    private View.OnClickListener moveListener;

    public MovableFloatingButton(Context context) {
        super(context);
        setOnTouchListener(this);
    }

    public MovableFloatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnTouchListener(this);
    }

    public MovableFloatingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnTouchListener(this);
    }

    public void setAnchorView(View... anchors) {
        anchorViews = anchors;
    }

    public void setOnMoveListener(View.OnClickListener listener) {
        moveListener = listener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                dX = getTranslationX() - downRawX;
                dY = getTranslationY() - downRawY;
                isMoved = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                // Both axes must stay under the tolerance for the press to remain a click. Once
                // isMoved is set the tolerance is no longer checked, so small moves back keep
                // dragging.
                if (!isMoved && Math.abs(event.getRawX() - downRawX) < CLICK_DRAG_TOLERANCE
                        && Math.abs(event.getRawY() - downRawY) < CLICK_DRAG_TOLERANCE) {
                    return true;
                }
                isMoved = true;
                float newX = event.getRawX() + dX;
                float newY = event.getRawY() + dY;
                // Keeps the button inside its parent once the parent has been laid out.
                View parent = (View) getParent();
                if (parent != null && parent.getWidth() > 0) {
                    // Keeps left plus translation between 0 and the parent width minus the button
                    // width. A button with left 50 and right 150 in a 400-wide parent gets a
                    // translation from -50 to 250.
                    newX = Math.max(-getLeft(), Math.min(newX, parent.getWidth() - getRight()));
                    newY = Math.max(-getTop(), Math.min(newY, parent.getHeight() - getBottom()));
                }
                setTranslationX(newX);
                setTranslationY(newY);
                for (View anchor : anchorViews) {
                    anchor.setTranslationX(newX);
                    anchor.setTranslationY(newY);
                }
                if (moveListener != null) {
                    moveListener.onClick(this);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!isMoved) {
                    // performClick runs the click listener and the accessibility handling, and its
                    // result becomes the touch result.
                    return performClick();
                }
                return true;
            default:
                return false;
        }
    }
}
