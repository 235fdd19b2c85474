/*
 * A ViewPager that tells an attached controller about touches. A finger going down calls reset,
 * and lifting or a cancelled gesture calls startAutoPlay. Every event then goes on to normal
 * paging.
 */
package app.payment;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchAwarePager extends ViewPager {

    private ViewPagerController pageSelectListener;

    public TouchAwarePager(Context context) {
        super(context);
    }

    public TouchAwarePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must be called before the first touch, because onTouchEvent calls the controller without a
     * null check.
     */
    public void setStorePageSelect(ViewPagerController pageSelectListener) {
        this.pageSelectListener = pageSelectListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pageSelectListener.reset();
                break;
            case MotionEvent.ACTION_UP:
            // Cancel is treated like lift, so auto-play still resumes when the parent takes over
            // the gesture.
            case MotionEvent.ACTION_CANCEL:
                pageSelectListener.startAutoPlay();
                break;
            default:
                break;
        }
        // The controller calls never consume the event, so swiping still pages normally.
        return super.onTouchEvent(ev);
    }
}
