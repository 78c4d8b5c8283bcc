/*
 * Turns a downward drag at the list's top into a growing header row, then hands the release to the
 * header itself. Touches are caught in dispatchTouchEvent: a press or move at the top fixes a
 * start point, each move sets the header height to half the distance dragged, and release asks the
 * header's listener how many pixels to keep. While holding, touches pass straight to the list
 * until the done callback clears holding and collapses the header.
 */
package im.getsocial.sdk.core.UI.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A list that, pulled down at its top, shows the overscroll view in one header row (none when that
 * view is null). On release the view's listener tells how many pixels to hold, until it reports the
 * action done.
 */
public class OverscrollingListView extends ListView {

    public interface OnOverscrollListener {
        void onVisiblePixelsChanged(int visiblePixels);

        int onReleasedAt(int visiblePixels, OnOverscrollActionDoneListener listener);
    }

    public interface OnOverscrollActionDoneListener {
        void onOverscrollActionDone();
    }

    private final View overscrollView;
    private float startY = -1;
    private int visiblePixels;
    private boolean holding;

    public OverscrollingListView(Context context, View overscrollView, AttributeSet attrs) {
        super(context, attrs);
        this.overscrollView = overscrollView;
        if (overscrollView != null) {
            overscrollView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
            addHeaderView(overscrollView, null, false);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (overscrollView == null || holding) {
            return super.dispatchTouchEvent(event);
        }
        // A non-null overscroll view must implement OnOverscrollListener, or this cast throws on
        // the first touch.
        OnOverscrollListener listener = (OnOverscrollListener) overscrollView;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (startY < 0 && isAtTop()) {
                    startY = event.getY();
                }
                if (startY >= 0 && event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    // The cast happens before the halving, which is integer division: a drag of
                    // 101.6 px gives 101, then 50 visible pixels; dragging upward past the start
                    // gives 0.
                    setVisiblePixels(Math.max(0, (int) (event.getY() - startY) / 2));
                    listener.onVisiblePixelsChanged(visiblePixels);
                    if (visiblePixels > 0) {
                        // Consuming the move keeps the list from scrolling while the header grows.
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                startY = -1;
                if (visiblePixels > 0) {
                    holding = true;
                    int hold = listener.onReleasedAt(visiblePixels, new OnOverscrollActionDoneListener() {
                        @Override
                        public void onOverscrollActionDone() {
                            holding = false;
                            setVisiblePixels(0);
                        }
                    });
                    // The listener may already have reported done.
                    if (holding) {
                        // A hold of 0 or less ends holding at once and collapses the header; a
                        // hold of 60 keeps a 60 px header until done is reported.
                        holding = hold > 0;
                        setVisiblePixels(hold);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    private boolean isAtTop() {
        // While hidden the header row is 0 high, so the list may start at the row after it.
        int first = getFirstVisiblePosition();
        return (first == 0 || first == 1 && visiblePixels == 0) && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void setVisiblePixels(int pixels) {
        visiblePixels = pixels;
        overscrollView.getLayoutParams().height = pixels;
        overscrollView.requestLayout();
    }
}
