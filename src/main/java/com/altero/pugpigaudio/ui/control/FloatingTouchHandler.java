/*
 * Lets a view be dragged inside its parent and then settle at an edge. On press, onTouch records
 * the offset from the finger to the view. Each move places the view at that offset, kept within
 * the margins and the moving padding. On release, a short touch counts as a click and anything
 * longer calls moveToRestingPosition.
 */
package com.altero.pugpigaudio.ui.control;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * Handler which allows views to be moved using touch.
 *
 * After the view is released, it will animate back to a resting position against the nearest
 * side, with the configured padding at the top and bottom.
 */
public class FloatingTouchHandler implements View.OnTouchListener
{

    /**
     * Movement in pixels below which, on both axes, a release counts as a click rather than a
     * drag.
     */
    private static final float CLICK_DRAG_TOLERANCE = 10f;


    //Keep track of the padding required so that the button doesn't get too close to the screen edges

    public interface Padding
    {
        int getTop();
        int getBottom();
        int getTopWhilstMoving();
        int getBottomWhilstMoving();
    }
    private Padding padding;


    private float dX, dY;
    private float downRawX;
    private float downRawY;

    public FloatingTouchHandler(Padding padding)
    {
        this.padding = padding;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        ViewGroup.MarginLayoutParams lParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                // Storing the offset keeps the touched point under the finger: a view at x=100
                // pressed at raw x=130 gives dX=-30, so a move to raw x=200 puts the view at 170.
                dX = view.getX() - downRawX;
                dY = view.getY() - downRawY;
                // Returning true on press is what lets the view receive the later move and up
                // events.
                return true;

            case MotionEvent.ACTION_MOVE:

                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();

                View viewParent = (View)view.getParent();
                int parentWidth = viewParent.getWidth();
                int parentHeight = viewParent.getHeight();

                float newX = event.getRawX() + dX;
                newX = Math.max(lParams.leftMargin, newX);
                // Together with the line above, keeps x between the left margin and the furthest
                // position that still leaves the right margin free.
                newX = Math.min(parentWidth - viewWidth - lParams.rightMargin, newX);

                float newY = event.getRawY() + dY;
                newY = Math.max(lParams.topMargin + padding.getTopWhilstMoving(), newY);
                newY = Math.min(parentHeight - viewHeight - lParams.bottomMargin - padding.getBottomWhilstMoving(), newY);

                // A zero duration applies the position at once, so the view tracks the finger.
                view.animate()
                        .x(newX)
                        .y(newY)
                        .setDuration(0)
                        .start();

                return true;

            case MotionEvent.ACTION_UP:

                float upRawX = event.getRawX();
                float upRawY = event.getRawY();

                float upDX = upRawX - downRawX;
                float upDY = upRawY - downRawY;

                if (Math.abs(upDX) < CLICK_DRAG_TOLERANCE && Math.abs(upDY) < CLICK_DRAG_TOLERANCE) {
                    return view.performClick();
                } else {
                    moveToRestingPosition(view);
                }

                return true;

            case MotionEvent.ACTION_CANCEL:
                // An interrupted gesture still snaps the view to an edge.
                moveToRestingPosition(view);
                return true;

            default:
                return false;
        }
    }

    private void moveToRestingPosition(View view)
    {
        int positionX = (int) view.getX();
        int positionY = (int) view.getY();
        int viewWidth = view.getWidth();
        int viewHeight = view.getMeasuredHeight();

        View viewParent = (View)view.getParent();
        int parentWidth = viewParent.getWidth();
        int parentHeight = viewParent.getHeight();

        // Picks the side that holds the view's centre: with parent width 1080 and view width 100,
        // x=600 gives centre 650, past 540, so endX is 980; otherwise endX is 0.
        int endX = (positionX + (viewWidth / 2)) > (parentWidth / 2) ? (parentWidth-viewWidth) : 0;
        // The same half-height test sends the view to the top padding or to the bottom edge less
        // the bottom padding.
        int endY = (positionY + (viewHeight / 2)) > (parentHeight / 2) ? (parentHeight-viewHeight-padding.getBottom()) : (padding.getTop());

        view.animate()
                .x(endX)
                .y(endY)
                .setDuration(250)
                .start();
    }

    public Padding getPadding()
    {
        return padding;
    }
}
