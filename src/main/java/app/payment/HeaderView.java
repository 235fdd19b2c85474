package app.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * Scroll view whose header image moves at half the scrolling speed, so the content slides over
 * it.
 */
public final class HeaderView extends ScrollView {
    private ImageView header;

    public HeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeader(ImageView header) {
        this.header = header;
        header.setTranslationY(getScrollY() / 2f);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (header != null) {
            header.setTranslationY(t / 2f);
        }
    }
}
