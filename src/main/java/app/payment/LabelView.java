/*
 * A LinearLayout that inflates layout_label into itself and keeps the msg TextView found in it, so
 * setText only writes to that label. Both constructors do the same inflation, whether the view is
 * built in code or from XML attributes.
 */
package app.payment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class LabelView extends LinearLayout {
    TextView label;

    public LabelView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_label, this);

        label = (TextView) findViewById(R.id.msg);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.layout_label, this);

        label = (TextView) findViewById(R.id.msg);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
