/*
 * A compound view that takes a vehicle plate as a prefix field and a suffix field, plus a third
 * field whose focus is handed on to the prefix. Focus listeners keep currentInput pointing at the
 * active field, swap the hint layout for the input layout, switch the container between its normal
 * and focused backgrounds, and pass each event on to a listener given through
 * setOnFocusChangeListener. One TextWatcher, shared by all three fields, updates the icon and
 * hint, can upper-case the text, moves on to the suffix once the prefix reaches four characters,
 * and notifies a PlateChangeListener. setVehicleNo fills the fields from a hyphenated string, and
 * getPlateNumber joins them back with a hyphen.
 */
package app.payment;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import tw.com.quavazo.android.pi.R;

public class PlateInputView extends RelativeLayout {
    /**
     * Notified after every watcher pass and by setVehicleNo; while it is null nobody is told.
     */
    private PlateChangeListener changeListener;
    /**
     * Kept so setFocus can get the input method service from it.
     */
    public final Context context;
    /**
     * The field that focus moves and the watcher's id checks work from. setUpFields starts it at
     * prefixInput, and the focus listeners and the watcher reassign it when the prefix fills.
     */
    private EditText currentInput;
    private EditText firstInput;
    private LinearLayout hintLayout;
    private RelativeLayout inputLayout;
    private EditText prefixInput;
    private ImageView plateIcon;
    private RelativeLayout container;
    private OnFocusChangeListener prefixFocusListener;
    private OnFocusChangeListener suffixFocusListener;
    private OnFocusChangeListener firstFocusListener;
    /**
     * Set by the overridden setOnFocusChangeListener. It receives the focus changes of the inner
     * fields, with the inner field as the view, after this class has updated its own state.
     */
    private OnFocusChangeListener externalFocusListener;
    private EditText suffixInput;
    private TextWatcher textWatcher;
    /**
     * When true, the watcher rewrites lower-case text in the changed field as upper case. Both
     * constructors start it as false.
     */
    private boolean upperCase;

    /**
     * Carries no data, so a listener has to read the plate back from the view, for example with
     * getPlateNumber.
     */
    public interface PlateChangeListener {
        void onPlateChanged();
    }

    /**
     * Inflates the layout, finds the views, sets input types and attaches the shared watcher and
     * the three focus listeners.
     */
    public PlateInputView(Context context) {
        super(context);
        // The listeners below reach the fields through this reference only when they run. That
        // lets them be built before the layout is inflated and the fields are found.
        final PlateInputView plateInputView = this;
        this.upperCase = false;
        // Runs when prefixInput's focus changes. It first asks the input method to show the
        // keyboard for currentInput, then updates the layouts, currentInput and the container
        // background.
        this.prefixFocusListener = new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                ((InputMethodManager) AppUtil.getAppContext().getSystemService("input_method")).showSoftInput(plateInputView.currentInput, InputMethodManager.SHOW_IMPLICIT);
                // A call for any view other than the prefix field only moves focus to the prefix,
                // with the cursor at its end, and returns. The external listener is not told in
                // that case.
                if (view != plateInputView.prefixInput) {
                    plateInputView.prefixInput.requestFocus();
                    plateInputView.prefixInput.setSelection(plateInputView.prefixInput.getText().length());
                    return;
                } else if (hasFocus) {
                    // Clearing the previous field first means only one of the pair holds focus
                    // once prefixInput becomes currentInput.
                    if (view != plateInputView.currentInput) {
                        plateInputView.currentInput.clearFocus();
                    }
                    plateInputView.prefixInput.requestFocus();
                    plateInputView.hintLayout.setVisibility(View.GONE);
                    plateInputView.inputLayout.setVisibility(View.VISIBLE);
                    plateInputView.currentInput = plateInputView.prefixInput;
                    plateInputView.container.setBackgroundResource(R.drawable.bg_register_input_focus);
                } else {
                    // On focus loss only the background reverts; currentInput keeps pointing at
                    // the prefix.
                    plateInputView.prefixInput.clearFocus();
                    plateInputView.container.setBackgroundResource(R.drawable.bg_register_input);
                }
                // Forwarded after this view's state is updated, so the external listener already
                // sees the new background and currentInput.
                if (plateInputView.externalFocusListener != null) {
                    plateInputView.externalFocusListener.onFocusChange(view, hasFocus);
                }
            }
        };
        // The same pattern for suffixInput: a call for another view moves focus to the end of the
        // suffix and returns. Gaining focus makes suffixInput current, and here the layouts change
        // before the suffix requests focus.
        this.suffixFocusListener = new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                ((InputMethodManager) AppUtil.getAppContext().getSystemService("input_method")).showSoftInput(plateInputView.currentInput, InputMethodManager.SHOW_IMPLICIT);
                if (view != plateInputView.suffixInput) {
                    plateInputView.suffixInput.requestFocus();
                    plateInputView.suffixInput.setSelection(plateInputView.suffixInput.getText().length());
                    return;
                } else if (hasFocus) {
                    if (view != plateInputView.currentInput) {
                        plateInputView.currentInput.clearFocus();
                    }
                    plateInputView.hintLayout.setVisibility(View.GONE);
                    plateInputView.inputLayout.setVisibility(View.VISIBLE);
                    plateInputView.suffixInput.requestFocus();
                    plateInputView.currentInput = plateInputView.suffixInput;
                    plateInputView.container.setBackgroundResource(R.drawable.bg_register_input_focus);
                } else {
                    plateInputView.suffixInput.clearFocus();
                    plateInputView.container.setBackgroundResource(R.drawable.bg_register_input);
                }
                if (plateInputView.externalFocusListener != null) {
                    plateInputView.externalFocusListener.onFocusChange(view, hasFocus);
                }
            }
        };
        // Gaining focus on firstInput sends focus straight on to prefixInput and makes it current.
        // The prefix field's own listener then handles the layouts. Losing focus only forwards the
        // event.
        this.firstFocusListener = new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    plateInputView.currentInput = plateInputView.prefixInput;
                    plateInputView.currentInput.requestFocus();
                    plateInputView.container.setBackgroundResource(R.drawable.bg_register_input_focus);
                }
                if (plateInputView.externalFocusListener != null) {
                    plateInputView.externalFocusListener.onFocusChange(view, hasFocus);
                }
            }
        };
        // One watcher serves all three fields, so editable is whichever field just changed. Only
        // afterTextChanged does any work.
        this.textWatcher = new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                int selectId;
                StringBuilder sb = new StringBuilder("");
                sb.append(plateInputView.prefixInput.getText());
                String prefixText = sb.toString();
                // plateText joins prefix and suffix with no separator and leaves firstInput out.
                // It only decides whether any plate text exists.
                StringBuilder plateBuilder = new StringBuilder();
                plateBuilder.append(prefixText);
                plateBuilder.append(plateInputView.suffixInput.getText());
                String plateText = plateBuilder.toString();
                // Captured before the steps below can change currentInput, so the later id tests
                // see the field that was current when the edit arrived.
                int id = plateInputView.currentInput.getId();
                // The input layout stays shown while either plate field has focus or any plate
                // text exists. The hint and the "before" icon come back only when both fields are
                // empty and unfocused. Example: prefix "AB" with nothing focused keeps the input
                // layout visible.
                if (plateInputView.prefixInput.hasFocus() || plateInputView.suffixInput.hasFocus() || plateText.length() != 0) {
                    plateInputView.hintLayout.setVisibility(View.GONE);
                    plateInputView.inputLayout.setVisibility(View.VISIBLE);
                    plateInputView.plateIcon.setImageResource(R.drawable.ic_licenseplate_after);
                } else {
                    plateInputView.plateIcon.setImageResource(R.drawable.ic_licenseplate_before);
                    plateInputView.hintLayout.setVisibility(View.VISIBLE);
                    plateInputView.inputLayout.setVisibility(View.INVISIBLE);
                }
                // The changed field is found by comparing editable with each field's Editable by
                // identity, with prefixInput as the fallback. Example: with upperCase on, typing
                // "a" into the suffix gives "a", which differs from "A", so the suffix is
                // rewritten to "A" with the cursor at its end.
                if (plateInputView.upperCase && !editable.toString().toUpperCase().equals(editable.toString())) {
                    EditText edited = editable == plateInputView.suffixInput.getText() ? plateInputView.suffixInput : (editable == plateInputView.firstInput.getText() ? plateInputView.firstInput : plateInputView.prefixInput);
                    edited.setText(editable.toString().toUpperCase());
                    edited.setSelection(edited.getText().length());
                }
                // The length tests read the field that changed, while the id tests read
                // currentInput as captured above. A single character while the prefix is current
                // re-requests prefix focus and shows the input layout.
                if (editable.length() == 1) {
                    if (R.id.prefix == id) {
                        plateInputView.prefixInput.requestFocus();
                        plateInputView.hintLayout.setVisibility(View.GONE);
                        plateInputView.inputLayout.setVisibility(View.VISIBLE);
                    }
                } else if (editable.length() == 4 && R.id.prefix == id) {
                    // a full prefix moves the cursor on to the suffix field
                    if (id == R.id.prefix) {
                        selectId = R.id.suffix;
                    } else {
                        selectId = 0;
                    }
                    if (selectId != 0) {
                        // The old field gives up focus first. The suffix then becomes current and
                        // takes focus with its cursor after any text it already holds. Example:
                        // the fourth prefix character, as in "ABCD", lands the cursor in the
                        // suffix.
                        plateInputView.currentInput.clearFocus();
                        plateInputView.currentInput = (EditText) plateInputView.findViewById(selectId);
                        plateInputView.currentInput.requestFocus();
                        plateInputView.currentInput.setSelection(plateInputView.currentInput.getText().length());
                    }
                }
                // Runs on every pass, including the nested passes started by the setText calls in
                // this watcher and in setVehicleNo.
                if (plateInputView.changeListener != null) {
                    plateInputView.changeListener.onPlateChanged();
                }
            }

            // TextWatcher requires these two callbacks; both do nothing.
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        };
        // context is set after the listeners are built. Inflating with this as the root attaches
        // the layout's children to this view, so the lookups in setUpFields can find them.
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.layout_input_plate, this);
        setUpFields();
    }

    /**
     * Used when the view is inflated from XML with attributes. It builds listeners and a watcher
     * that behave exactly like those of the one-argument constructor, then inflates and sets up
     * the fields the same way.
     */
    public PlateInputView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        final PlateInputView plateInputView = this;
        this.upperCase = false;
        this.prefixFocusListener = new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                ((InputMethodManager) AppUtil.getAppContext().getSystemService("input_method")).showSoftInput(plateInputView.currentInput, InputMethodManager.SHOW_IMPLICIT);
                if (view != plateInputView.prefixInput) {
                    plateInputView.prefixInput.requestFocus();
                    plateInputView.prefixInput.setSelection(plateInputView.prefixInput.getText().length());
                    return;
                } else if (hasFocus) {
                    if (view != plateInputView.currentInput) {
                        plateInputView.currentInput.clearFocus();
                    }
                    // Here the prefix requests focus before the layouts change, the reverse of the
                    // suffix listener's order below.
                    plateInputView.prefixInput.requestFocus();
                    plateInputView.hintLayout.setVisibility(View.GONE);
                    plateInputView.inputLayout.setVisibility(View.VISIBLE);
                    plateInputView.currentInput = plateInputView.prefixInput;
                    plateInputView.container.setBackgroundResource(R.drawable.bg_register_input_focus);
                } else {
                    plateInputView.prefixInput.clearFocus();
                    plateInputView.container.setBackgroundResource(R.drawable.bg_register_input);
                }
                if (plateInputView.externalFocusListener != null) {
                    plateInputView.externalFocusListener.onFocusChange(view, hasFocus);
                }
            }
        };
        this.suffixFocusListener = new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                ((InputMethodManager) AppUtil.getAppContext().getSystemService("input_method")).showSoftInput(plateInputView.currentInput, InputMethodManager.SHOW_IMPLICIT);
                if (view != plateInputView.suffixInput) {
                    plateInputView.suffixInput.requestFocus();
                    plateInputView.suffixInput.setSelection(plateInputView.suffixInput.getText().length());
                    return;
                } else if (hasFocus) {
                    if (view != plateInputView.currentInput) {
                        plateInputView.currentInput.clearFocus();
                    }
                    plateInputView.hintLayout.setVisibility(View.GONE);
                    plateInputView.inputLayout.setVisibility(View.VISIBLE);
                    plateInputView.suffixInput.requestFocus();
                    plateInputView.currentInput = plateInputView.suffixInput;
                    plateInputView.container.setBackgroundResource(R.drawable.bg_register_input_focus);
                } else {
                    plateInputView.suffixInput.clearFocus();
                    plateInputView.container.setBackgroundResource(R.drawable.bg_register_input);
                }
                if (plateInputView.externalFocusListener != null) {
                    plateInputView.externalFocusListener.onFocusChange(view, hasFocus);
                }
            }
        };
        this.firstFocusListener = new OnFocusChangeListener() {
            @Override
            public final void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // As in the other constructor, focus on firstInput is redirected, so
                    // firstInput never stays the current field.
                    plateInputView.currentInput = plateInputView.prefixInput;
                    plateInputView.currentInput.requestFocus();
                    plateInputView.container.setBackgroundResource(R.drawable.bg_register_input_focus);
                }
                if (plateInputView.externalFocusListener != null) {
                    plateInputView.externalFocusListener.onFocusChange(view, hasFocus);
                }
            }
        };
        this.textWatcher = new TextWatcher() {
            @Override
            public final void afterTextChanged(Editable editable) {
                int selectId;
                StringBuilder sb = new StringBuilder("");
                sb.append(plateInputView.prefixInput.getText());
                String prefixText = sb.toString();
                StringBuilder plateBuilder = new StringBuilder();
                plateBuilder.append(prefixText);
                plateBuilder.append(plateInputView.suffixInput.getText());
                String plateText = plateBuilder.toString();
                int id = plateInputView.currentInput.getId();
                if (plateInputView.prefixInput.hasFocus() || plateInputView.suffixInput.hasFocus() || plateText.length() != 0) {
                    plateInputView.hintLayout.setVisibility(View.GONE);
                    plateInputView.inputLayout.setVisibility(View.VISIBLE);
                    plateInputView.plateIcon.setImageResource(R.drawable.ic_licenseplate_after);
                } else {
                    plateInputView.plateIcon.setImageResource(R.drawable.ic_licenseplate_before);
                    plateInputView.hintLayout.setVisibility(View.VISIBLE);
                    plateInputView.inputLayout.setVisibility(View.INVISIBLE);
                }
                // The upper-cased text is written into the field that changed, and setText
                // re-enters this watcher. The new text already equals its upper case, so the
                // check ends the recursion. changeListener fires once per pass, so twice per
                // lower-case keystroke.
                if (plateInputView.upperCase && !editable.toString().toUpperCase().equals(editable.toString())) {
                    EditText edited = editable == plateInputView.suffixInput.getText() ? plateInputView.suffixInput : (editable == plateInputView.firstInput.getText() ? plateInputView.firstInput : plateInputView.prefixInput);
                    edited.setText(editable.toString().toUpperCase());
                    edited.setSelection(edited.getText().length());
                }
                // A full prefix is detected only while currentInput is the prefix, whichever field
                // the four characters came from.
                if (editable.length() == 1) {
                    if (R.id.prefix == id) {
                        plateInputView.prefixInput.requestFocus();
                        plateInputView.hintLayout.setVisibility(View.GONE);
                        plateInputView.inputLayout.setVisibility(View.VISIBLE);
                    }
                } else if (editable.length() == 4 && R.id.prefix == id) {
                    // a full prefix moves the cursor on to the suffix field
                    if (id == R.id.prefix) {
                        selectId = R.id.suffix;
                    } else {
                        selectId = 0;
                    }
                    if (selectId != 0) {
                        plateInputView.currentInput.clearFocus();
                        plateInputView.currentInput = (EditText) plateInputView.findViewById(selectId);
                        plateInputView.currentInput.requestFocus();
                        plateInputView.currentInput.setSelection(plateInputView.currentInput.getText().length());
                    }
                }
                if (plateInputView.changeListener != null) {
                    plateInputView.changeListener.onPlateChanged();
                }
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }
        };
        this.context = context;
        // Inflates through the field just assigned, which holds the same context the other
        // constructor passes directly.
        LayoutInflater.from(this.context).inflate(R.layout.layout_input_plate, this);
        setUpFields();
    }

    /**
     * Finds the fields and attaches the watcher and focus listeners that the constructor made.
     */
    private void setUpFields() {
        // Must run after inflation, since every lookup reads the inflated children. If an id is
        // not found, findViewById returns null and the calls below throw.
        this.container = (RelativeLayout) findViewById(android.support.design.R.id.container);
        this.plateIcon = (ImageView) findViewById(R.id.plateIcon);
        this.hintLayout = (LinearLayout) findViewById(R.id.hintLayout);
        this.inputLayout = (RelativeLayout) findViewById(R.id.inputLayout);
        this.firstInput = (EditText) findViewById(R.id.inputNumber);
        this.prefixInput = (EditText) findViewById(R.id.prefix);
        this.suffixInput = (EditText) findViewById(R.id.suffix);
        // All three fields start as InputType.TYPE_NULL. setInputType can later change the prefix
        // and suffix but not firstInput.
        this.firstInput.setInputType(InputType.TYPE_NULL);
        this.prefixInput.setInputType(InputType.TYPE_NULL);
        this.suffixInput.setInputType(InputType.TYPE_NULL);
        // currentInput must be set before any watcher or listener is attached, because both
        // dereference it.
        this.currentInput = this.prefixInput;
        this.container.setBackgroundResource(R.drawable.bg_register_input);
        // INVISIBLE keeps the input layout's space while the hint shows, matching the watcher's
        // empty state.
        this.inputLayout.setVisibility(View.INVISIBLE);
        this.firstInput.addTextChangedListener(this.textWatcher);
        this.prefixInput.addTextChangedListener(this.textWatcher);
        this.suffixInput.addTextChangedListener(this.textWatcher);
        this.firstInput.setOnFocusChangeListener(this.firstFocusListener);
        this.prefixInput.setOnFocusChangeListener(this.prefixFocusListener);
        this.suffixInput.setOnFocusChangeListener(this.suffixFocusListener);
    }

    /**
     * Joins prefix and suffix with a hyphen: "ABC" and "1234" give "ABC-1234", and two empty
     * fields give "-". The result is a new SpannableStringBuilder, so editing it does not change
     * the fields.
     */
    public final Editable getPlateNumber() {
        StringBuilder sb = new StringBuilder("");
        sb.append(this.prefixInput.getText().toString());
        String prefixText = sb.toString();
        StringBuilder plateBuilder = new StringBuilder();
        plateBuilder.append(prefixText);
        plateBuilder.append("-");
        plateBuilder.append(this.suffixInput.getText().toString());
        return new SpannableStringBuilder(plateBuilder.toString());
    }

    /**
     * Stores the listener instead of handing it to View, so it is never registered on this layout
     * itself and only hears about the inner fields.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener onFocusChangeListener) {
        this.externalFocusListener = onFocusChangeListener;
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setListener(PlateChangeListener listener) {
        this.changeListener = listener;
    }

    /**
     * firstInput keeps the TYPE_NULL it got in setUpFields.
     */
    public void setInputType(int inputType) {
        this.prefixInput.setInputType(inputType);
        this.suffixInput.setInputType(inputType);
    }

    /**
     * prefixInput is set by both constructors; when it is null nothing happens.
     * toggleSoftInput flag 2 is SHOW_FORCED.
     */
    public void setFocus() {
        if (this.prefixInput != null) {
            this.prefixInput.requestFocus();
            InputMethodManager inputMethodManager = (InputMethodManager) this.context.getSystemService("input_method");
            if (inputMethodManager != null) {
                inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }

    /**
     * Affects only later edits; text already in the fields is not converted until it changes.
     */
    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
    }

    public void setVehicleNo(String str) {
        // A string without a hyphen leaves both fields as they are but still runs the steps after
        // this block.
        if (str.contains("-")) {
            // Example: "ABC-1234" splits into "ABC" and "1234". "-1234" gives an empty first part,
            // so the prefix is kept. "ABC-" loses its trailing empty part, so length is 1 and the
            // suffix is kept. Any parts after a second hyphen are ignored.
            String[] split = str.split("-");
            if (!split[0].isEmpty()) {
                // setText runs the shared watcher. If currentInput is still the prefix and the
                // prefix now has four characters, the watcher makes the suffix current, so the
                // focus calls below land there.
                this.prefixInput.setText(split[0]);
            }
            if (split.length > 1 && !split[1].isEmpty()) {
                this.suffixInput.setText(split[1]);
            }
        }
        // firstInput is hidden whenever a vehicle number is set, with or without a hyphen.
        this.firstInput.setVisibility(View.GONE);
        this.currentInput.requestFocus();
        this.currentInput.setSelection(this.currentInput.getText().length());
        // This call comes on top of the ones the watcher already made for each setText.
        if (this.changeListener != null) {
            this.changeListener.onPlateChanged();
        }
    }
}
