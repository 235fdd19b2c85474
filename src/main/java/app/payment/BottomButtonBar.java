/*
 * Wraps one inflated button in a bar that keeps its own enabled flag instead of the platform's.
 * enable and disable switch clickability and the background, and they also switch the text color
 * unless the layout supplied one. The attribute constructor reads an optional label and text color
 * from the styleable. setClickable refuses to turn clicks on while the flag is false, so enable
 * must set the flag before calling it. Click listeners go straight to the inner button.
 */
package app.payment;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.R;

public class BottomButtonBar extends LinearLayout {

    private Button button;
    /**
     * This is set when the layout gave a text color, and then enable and disable leave the text
     * color untouched.
     */
    private boolean hasCustomTextColor;

    /**
     * This starts false, so a new bar reports disabled and ignores setClickable(true) until enable
     * runs.
     */
    private boolean mEnabled;

    public BottomButtonBar(Context context) {
        super(context);
        this.hasCustomTextColor = false;
        LayoutInflater.from(context).inflate(tw.com.quavazo.android.pi.R.layout.pi_bottom_bar, this);
        this.button = (Button)this.findViewById(R.id.button);
    }

    public BottomButtonBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.hasCustomTextColor = false;
        LayoutInflater.from(context).inflate(tw.com.quavazo.android.pi.R.layout.pi_bottom_bar, this);
        this.button = (Button)this.findViewById(R.id.button);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, StyleAttrs.EditTextStyleable.BottomButtonView, 0, 0);

        // Index 0 of the styleable is read as the button label and index 1 as its text color;
        // either may be absent, and then the inflated defaults stay.
        if(typedArray.hasValue(0)) {
            button.setText(typedArray.getString(0));
        }

        if(typedArray.hasValue(1)) {
            this.hasCustomTextColor = true;
            button.setTextColor(typedArray.getInteger(1, 0));
        }

        // The array is recycled once both values are read and must not be touched afterward.
        typedArray.recycle();
    }

    public final void enable() {
        // The flag is set before setClickable because setClickable(true) returns early while the
        // flag is still false.
        this.mEnabled = true;
        this.setClickable(true);
        if(!this.hasCustomTextColor) {
            this.button.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), tw.com.quavazo.android.pi.R.color.white));
        }
        this.button.setBackgroundResource(tw.com.quavazo.android.pi.R.drawable.bg_register_nextstep_btn);
    }

    public final void disable() {
        this.mEnabled = false;
        this.setClickable(false);
        if(!this.hasCustomTextColor) {
            this.button.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), tw.com.quavazo.android.pi.R.color.white_50));
        }

        this.button.setBackgroundColor(ContextCompat.getColor(AppUtil.getInstance(), tw.com.quavazo.android.pi.R.color.gray));
    }

    @Override
    public boolean isEnabled() {
        return this.mEnabled;
    }

    @Override
    public void setClickable(boolean click) {
        // Only turning clicks on is blocked while disabled. Turning them off always reaches both
        // the bar and the inner button.
        if(click && !this.mEnabled) {
            return;
        }

        super.setClickable(click);
        button.setClickable(click);
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        // Clicks are handled by the inner button, so the listener is attached there and the bar's
        // own listener is never set.
        this.button.setOnClickListener(listener);
    }

    public void setText(String text) {
        this.button.setText(text);
    }
}
