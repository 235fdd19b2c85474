/*
 * A LinearLayout that inflates a given layout resource into itself at construction. getRootView is
 * overridden to return the inflated root instead of the top of the window's view tree.
 */
package app.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class InflatedLinearLayout extends LinearLayout {

    /**
     * Only the first constructor stores the context; with the attribute constructor it stays null.
     */
    private Context context;
    LinearLayout rootLayout;

    @Override
    public View getRootView() {
        return rootLayout;
    }

    public InflatedLinearLayout(Context context, int layoutResId) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        // inflate with a parent attaches the layout to it and returns that parent, so rootLayout
        // is this view itself.
        this.rootLayout = (LinearLayout) inflater.inflate(layoutResId, this);
    }

    public InflatedLinearLayout(Context context, int layoutResId, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
        this.rootLayout = (LinearLayout) inflater.inflate(layoutResId, this);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
    }

    @Override
    public Object getTag() {
        return super.getTag();
    }
}
