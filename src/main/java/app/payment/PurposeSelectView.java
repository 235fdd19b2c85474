/*
 * A form row that shows the chosen transaction type in a text label and keeps a matching purpose
 * code. Tapping the view opens a TransactionTypeDialog. When an option is picked, the label shows
 * a fixed prefix plus the option's text, selectedName takes that text, and purposeCode is set from
 * the option view's id. A click listener and a touch listener both open the dialog, the touch one
 * only on finger-up. Only the two-argument constructor builds the label, sets the default code and
 * attaches both listeners.
 */
package app.payment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PurposeSelectView extends FocusInputLayout {
    /**
     * Starts as an empty implementation, so the field is non-null even if no listener is ever set.
     */
    private PurposeSelectedListener purposeListener = new PurposeSelectedListener() {};
    private LinearLayout container;
    TextView label;
    private Context mContext;

    /**
     * Public so callers can read the chosen code. It is "1" after the two-argument constructor,
     * null after the one-argument one, and changes only when a dialog option is picked.
     */
    public String purposeCode;
    /**
     * Stays null until the first pick, even though the label already shows default text.
     */
    String selectedName;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            TransactionTypeDialog typeDialog = new TransactionTypeDialog(mContext);
            typeDialog.setOnSelectListener(new BaseSheetDialog.OnSelectListener() {
                @Override
                public void onSelected(View v) {
                    // The cast assumes every selectable view is a DropdownOptionView; any other
                    // view throws ClassCastException here.
                    DropdownOptionView temp = (DropdownOptionView)v;

                    label.setText("\u4ea4\u6613\u985e\u578b\uff1a"+temp.label.getText());
                    selectedName = temp.label.getText().toString();

                    // 選擇綁定的goodspurposecode
                    if ( R.id.option_online_meet == v.getId() ) {
                        // If the id matches none of the eight options, purposeCode keeps its old
                        // value while the label and selectedName still change.
                        purposeCode = "1";
                    } else if ( R.id.option_swap == v.getId() ) {
                        purposeCode = "2";
                    } else if ( R.id.option_ebook == v.getId() ) {
                        purposeCode = "3";
                    } else if ( R.id.option_benefit == v.getId() ) {
                        purposeCode = "4";
                    } else if ( R.id.option_civil == v.getId() ) {
                        purposeCode = "5";
                    } else if ( R.id.option_fbnbm == v.getId() ) {
                        purposeCode = "6";
                    } else if ( R.id.option_virtual_item == v.getId() ) {
                        purposeCode = "7";
                    } else if ( R.id.option_custom == v.getId() ) {
                        // The custom option maps to "10", so codes "8" and "9" never come from
                        // this mapping.
                        purposeCode = "10";
                    }

                }
            });
            // A new dialog is built on each click and no reference to it is kept.
            typeDialog.show();
        }
    };

    private View.OnTouchListener touchListener3 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Only ACTION_UP opens a dialog, so one press-and-release makes at most one dialog
            // from this listener.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                TransactionTypeDialog typeDialog = new TransactionTypeDialog(mContext);
                typeDialog.setOnSelectListener(new BaseSheetDialog.OnSelectListener() {
                    @Override
                    public void onSelected(View v) {
                        DropdownOptionView temp = (DropdownOptionView)v;

                        // Same id-to-code mapping as the click listener, so any change to the
                        // codes must be made in both places.
                        label.setText("\u4ea4\u6613\u985e\u578b\uff1a"+temp.label.getText());
                        selectedName = temp.label.getText().toString();

                        // 選擇綁定的goodspurposecode
                        if ( R.id.option_online_meet == v.getId() ) {
                            purposeCode = "1";
                        } else if ( R.id.option_swap == v.getId() ) {
                            purposeCode = "2";
                        } else if ( R.id.option_ebook == v.getId() ) {
                            purposeCode = "3";
                        } else if ( R.id.option_benefit == v.getId() ) {
                            purposeCode = "4";
                        } else if ( R.id.option_civil == v.getId() ) {
                            purposeCode = "5";
                        } else if ( R.id.option_fbnbm == v.getId() ) {
                            purposeCode = "6";
                        } else if ( R.id.option_virtual_item == v.getId() ) {
                            purposeCode = "7";
                        } else if ( R.id.option_custom == v.getId() ) {
                            purposeCode = "10";
                        }

                    }
                });
                typeDialog.show();
            }
            // Returning false leaves the event unconsumed, so the view's own touch handling,
            // including click dispatch, still runs.
            return false;
        }

    };
    public PurposeSelectView(Context context) {
        // mContext, container and label stay null here and no listeners are attached, so taps do
        // nothing.
        super(context);

    }

    public PurposeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mContext = context;

        // inputLayout comes from FocusInputLayout, and the label is appended to it.
        container = inputLayout;
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);

        // In a layout editor isInEditMode is true, so the color lookup through
        // AppUtil.getInstance() and the default text are skipped there.
        if ( ! label.isInEditMode() ) {
            label.setTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.black));
            label.setText("\u4ea4\u6613\u985e\u578b\uff1a"+"\u7db2\u8def\u793e\u7fa4\u4ea4\u6613");
        }
        container.addView(label);

        // "1" is the same code that option_online_meet sets when picked.
        purposeCode = "1";

        setOnClickListener(clickListener);
        setOnTouchListener(touchListener3);
    }

    public void setPurposeSelectedListener( PurposeSelectedListener listener ) {
        this.purposeListener = listener;
    }

    public interface PurposeSelectedListener {
    }
}
