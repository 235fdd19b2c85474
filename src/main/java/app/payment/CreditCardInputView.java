/*
 * Builds a credit card entry widget with four 4-digit number groups, a two-digit month and year,
 * and a CVC field, all fed by a NumberKeyboardView instead of the system keyboard. Focus changes
 * pick the field the keyboard writes to, usually the first one not yet full. One shared
 * TextWatcher handles each edit: it caps lengths, moves focus forward, checks number prefixes, the
 * month, the expiry date and the Luhn check, and shakes the container on bad input. The keyboard's
 * backspace handler deletes from the target field and steps back a field when that field is empty.
 * A valid number collapses the first three groups with a width animation, and erasing into the
 * last group expands them again.
 */
package app.payment;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tw.com.quavazo.android.pi.R;

public class CreditCardInputView extends RelativeLayout {
    private final Context context;
    /**
     * Volley error callback that opens a ConfirmDialog with the server-failure string.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            new ConfirmDialog(CreditCardInputView.this.getContext(), R.string.server_fail).show();
        }
    };
    private RelativeLayout container;
    private ImageView cardBrandIcon;
    private LinearLayout placeholderLayout;
    private LinearLayout leftPanel;
    private LinearLayout rightPanel;
    private LinearLayout innerPanel;
    private LinearLayout fillerPanel;
    private EditText hiddenField;
    private EditText digitsField1;
    private EditText digitsField2;
    private EditText digitsField3;
    private EditText digitsField4;

    /**
     * The field the number keyboard writes into and the one the watcher and the backspace handler
     * act on. The focus listeners set it, and it can differ from the view that actually holds
     * focus, because a tap on any field is redirected to the first incomplete one.
     */
    private EditText focusedField;
    public EditText expiryMonthField;
    public EditText expiryYearField;
    public EditText cvcField;

    /**
     * Shared by every input field, the brand icon and the hidden field. It picks the keyboard
     * target and swaps the hint color and the container background.
     */
    private OnFocusChangeListener focusListener =
            new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Forwarded first, so the outside listener sees each focus change of the inner
                    // views, including the hidden field and the icon.
                    if (externalFocusListener != null) {
                        externalFocusListener.onFocusChange(v, hasFocus);
                    }
                    if (hasFocus) {
                        // During a backspace the field the handler just focused is kept, so
                        // deletion can step back into a full field. Otherwise any tap lands on the
                        // first field that is not full; e.g. tapping the CVC with 8 digits entered
                        // targets DigitsField3.
                        if (backspacePressed && v.getId() != R.id.hidden_field) {
                            focusedField = (EditText) v;
                        } else {
                            focusedField = CreditCardInputView.firstIncompleteField(CreditCardInputView.this);
                        }
                        focusedField.setHintTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.pi_text_gray));
                        container.setBackgroundResource(R.drawable.bg_register_input_focus);
                    } else {
                        // The hint color is restored on whichever field was the target when focus
                        // was gained.
                        focusedField.setHintTextColor(0xFF9596A2);
                        container.setBackgroundResource(R.drawable.bg_register_input);
                    }
                    // The keyboard target follows focus and is cleared when any of these views
                    // loses it.
                    if (numberKeyboard != null) {
                        if (hasFocus) {
                            numberKeyboard.setTarget(focusedField);
                        } else {
                            numberKeyboard.setTarget(null);
                        }
                    }
                }
            };

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        // Only this callback does work. It runs after every edit to any field, including edits
        // this watcher makes itself, so several branches return right after setText and leave the
        // rest to the nested call.
        @Override
        public void afterTextChanged(Editable s) {
            // Rebuilt on every edit from all four groups, so the prefix checks below compare the
            // whole number, not only the edited group.
            String cardNumber = "" + digitsField1.getText() + digitsField2.getText() + digitsField3.getText() + digitsField4.getText();
            // Re-applied on each edit, which keeps DigitsField4 capped at four characters and its
            // hint in place.
            digitsField4.setHint("0000");
            digitsField4.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});
            // The branch taken depends on the keyboard target's id, not on which EditText raised
            // the event.
            int id = focusedField.getId();

            // One character over the cap (4 for number groups, 2 for month and year, 3 for CVC) is
            // cut back. That setText fires this watcher again with the trimmed text, so this pass
            // stops here.
            if (R.id.DigitsField1 == id || R.id.DigitsField2 == id || R.id.DigitsField3== id || R.id.DigitsField4 == id) {
                if (s.length() == 5) {
                    focusedField.setText(focusedField.getText().subSequence(0, 4));
                    return;
                }
            } else if (R.id.ExpiryYearFiled == id || R.id.ExpiryMonthFiled == id) {
                if (s.length() == 3) {
                    focusedField.setText(focusedField.getText().subSequence(0, 2));
                    return;
                }
            } else if (R.id.cvc_field == id) {
                if (s.length() == 4) {
                    focusedField.setText(focusedField.getText().subSequence(0, 3));
                    return;
                }
            }
            // The icon is refreshed only after the length cap, so it never reflects an over-long
            // group.
            updateCardBrandIcon(CreditCardInputView.this);
            // The placeholder returns whenever all four groups are empty, whichever field changed.
            if (cardNumber.length() == 0){
                placeholderLayout.setVisibility(View.VISIBLE);
            }
            if (s.length() == 0) {
                if (R.id.DigitsField1 == id) {
                    placeholderLayout.setVisibility(View.VISIBLE);
                }
                // Clearing the month hides the expiry error view and restores the single expiry
                // hint.
                if (R.id.ExpiryMonthFiled == id) {
                    expiryErrorView.setVisibility(View.GONE);
                    expiryYearField.setHint("");
                    expiryMonthField.setHint("有效期限");
                }
            } else if (s.length() == 1) {
                if (R.id.ExpiryMonthFiled == id) {
                    // A lone 0 or 1 may start a two-digit month, so it waits for the second digit
                    // and shows the MM and YY hints.
                    if (s.toString().equals("1") || s.toString().equals("0")) {
                        expiryErrorView.setVisibility(View.VISIBLE);
                        expiryMonthField.setHint("MM");
                        expiryYearField.setHint("YY");
                        expiryYearField.setHintTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.pi_grey_1));
                    } else {
                        // Any other single digit can only be a whole month, so it is zero-padded.
                        // E.g. typing 5 sets 05, which re-enters this watcher at length 2 and goes
                        // straight to the month check.
                        expiryMonthField.setText(new StringBuilder("0").append(s.toString()).toString());
                    }
                }
                // The first digit hides the placeholder and returns before any later checks.
                if (R.id.DigitsField1 == id) {
                    digitsField1.requestFocus();
                    placeholderLayout.setVisibility(View.GONE);
                    return;
                }
            } else if (s.length() == 2) {
                // For the listener, two CVC digits count as short input and three as full input.
                // Each fires on every edit that reaches that length, including a backspace from
                // three to two.
                if(inputListener!=null && R.id.cvc_field == id){
                    inputListener.onShortInput();
                }
                if (R.id.ExpiryMonthFiled == id) {
                    String monthString = s.toString();
                    //判斷鍵盤中輸入的值是不是月
                    // validate month
                    Pattern p = Pattern.compile("^(01|02|03|04|05|06|07|08|09|10|11|12){1}$");
                    Matcher m = p.matcher(monthString);
                    // Only 01 through 12 pass. Values such as 00 or 13 turn the month red and
                    // shake the container, and focus stays on the month.
                    if (m.matches()) {
                        final int nextId = nextFieldId(id);
                        if (nextId != 0) {
                            View v = findViewById(nextId);
                            expiryErrorView.setVisibility(View.VISIBLE);
                            expiryMonthField.setHint("MM");
                            expiryYearField.setHint("YY");
                            expiryYearField.setHintTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.pi_text_gray));
                            v.requestFocus();
                        }
                    } else {
                        int red_color = ContextCompat.getColor(AppUtil.getInstance(), R.color.pi_text_red);
                        expiryMonthField.setTextColor(red_color);
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake);
                        container.startAnimation(anim);
                    }
                }

                if (R.id.ExpiryYearFiled == id) {
                    String YearString = s.toString();
                    //判斷鍵盤中輸入的值是不是年
                    // validate year
                    if (PasswordRules.isValidExpiryYear(YearString)) {
                        String selectYearTemp = s.toString();
                        String selectMonthTemp = expiryMonthField.getText().toString();
                        boolean isDateBig = false;
                        // Both strings must be non-empty; if the month is empty, isDateBig stays
                        // false and the date is rejected.
                        if (!selectYearTemp.equals("") && !selectMonthTemp.equals("")) {
                            // A two-digit year is read as 20YY. The Calendar month is set to the
                            // entered value as a zero-based index and then moved back one, which
                            // lands on the entered month. E.g. 27 and 03 give MONTH 3 (April 2027)
                            // and then March 2027. A month of 12 rolls over to January of the next
                            // year and then back to December. Day and time of day come from the
                            // current moment.
                            int yearNow = Integer.parseInt(selectYearTemp) + 2000;
                            int monthNow = Integer.parseInt(selectMonthTemp);
                            Calendar now = Calendar.getInstance();
                            Calendar tmpDay = Calendar.getInstance();
                            tmpDay.set(Calendar.YEAR, yearNow);
                            tmpDay.set(Calendar.MONTH, monthNow);//月份從0開始
                            tmpDay.add(Calendar.MONTH, -1);

                            if (tmpDay.getTimeInMillis() > now.getTimeInMillis()) {
                                isDateBig = true;
                            } else {
                                isDateBig = false;
                            }
                        }


                        // A later expiry moves focus to the CVC field. An expiry that is not later
                        // marks both month and year red, shows the error view and shakes the
                        // container.
                        if (isDateBig) {
                            final int nextId = nextFieldId(id);
                            if (nextId != 0) {
                                findViewById(nextId).requestFocus();
                            }
                        } else {
                            int red_color = ContextCompat.getColor(AppUtil.getInstance(), R.color.pi_text_red);
                            expiryYearField.setTextColor(red_color);
                            expiryErrorView.setVisibility(View.VISIBLE);
                            expiryMonthField.setTextColor(red_color);
                            Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake);
                            container.startAnimation(anim);
                        }
                    } else {
                        // The year failed PasswordRules.isValidExpiryYear, so only the year turns
                        // red.
                        int red_color = ContextCompat.getColor(AppUtil.getInstance(), R.color.pi_text_red);
                        expiryYearField.setTextColor(red_color);
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake);
                        container.startAnimation(anim);
                    }
                }

                // The prefix checks compare the whole number, so they match only while the first
                // group holds the entire entry. A rejected prefix clears the first group and shows
                // a dialog. The clear re-runs this watcher with an empty field, which brings back
                // the placeholder.
                if (R.id.DigitsField1 == id) {
                    // check for Diners Club
                    if ("36".equals(cardNumber)) {
                        digitsField1.setText("");
                        new ConfirmDialog(CreditCardInputView.this.context, "暫不接受大來卡，請設定VISA、Mastercard或JCB卡").show();
                    }
                    // check for AMEX / UnionPay
                    if ("37".equals(cardNumber) || "34".equals(cardNumber)) {
                        digitsField1.setText("");
                        new ConfirmDialog(CreditCardInputView.this.context, "暫不接受美國運通卡，請設定VISA、Mastercard或JCB卡").show();
                    }
                    if ("62".equals(cardNumber)) {
                        digitsField1.setText("");
                        new ConfirmDialog(CreditCardInputView.this.context, "暫不接受銀聯卡，請設定VISA、Mastercard或JCB卡").show();
                    }
                }
                if (R.id.DigitsField4 == id) {
                    return;
                }

            } else if (s.length() == 3) {
                if(inputListener!=null && R.id.cvc_field == id){
                    inputListener.onFullInput();
                }
                // Three-digit prefixes 300 to 305 and 309 are rejected the same way once the third
                // digit arrives.
                if (R.id.DigitsField1 == id) {
                    // check for Diners Club
                    if ("300".equals(cardNumber) || "301".equals(cardNumber) || "302".equals(cardNumber)
                            || "303".equals(cardNumber) || "304".equals(cardNumber) || "305".equals(cardNumber)
                            || "309".equals(cardNumber) || "36".equals(cardNumber)) {
                        digitsField1.setText("");
                        new ConfirmDialog(CreditCardInputView.this.context, "暫不接受大來卡，請設定VISA、Mastercard或JCB卡").show();
                    }
                }
                // Dropping to three digits in the last group, e.g. by a backspace from four,
                // re-expands the groups if the left panel is collapsed. The left panel grows back
                // to collapsedWidth and the right panel shrinks to zero.
                if (R.id.DigitsField4 == id) {
                    if (leftPanel.getWidth() == 0) {
                        // expand the card number panels again
                        WidthAnimation leftAnim = new WidthAnimation(leftPanel, collapsedWidth);
                        leftAnim.setDuration(300);
                        leftPanel.startAnimation(leftAnim);

                        WidthAnimation rightAnim = new WidthAnimation(rightPanel, 0);
                        rightAnim.setDuration(300);
                        rightPanel.startAnimation(rightAnim);
                    }
                    return;
                }
            } else if (s.length() == 4) {
                if (R.id.DigitsField4 == id) {
                    // The left panel's width is recorded once, before the first collapse, so the
                    // expand path has a width to return to.
                    if (collapsedWidth == 0) {
                        collapsedWidth = leftPanel.getWidth();
                    }
                    // validate luhn
                    if (PasswordRules.isValidLuhn(cardNumber)) {
                        // A valid number slides the first three groups away and widens the right
                        // panel to the room left beside the icon and the last group. E.g. a 600 px
                        // container with a 60 px icon and a 100 px last group gives 440 px, which
                        // is used for the filler panel and as the animation target.
                        WidthAnimation leftAnim = new WidthAnimation(leftPanel, 0);
                        leftAnim.setDuration(300);
                        leftPanel.startAnimation(leftAnim);

                        cardRowWidth = container.getWidth() - cardBrandIcon.getWidth() - digitsField4.getWidth();
                        ViewGroup.LayoutParams params = fillerPanel.getLayoutParams();
                        params.width = cardRowWidth;
                        fillerPanel.setLayoutParams(params);
                        WidthAnimation rightAnim = new WidthAnimation(rightPanel, cardRowWidth);
                        rightAnim.setDuration(300);
                        rightPanel.startAnimation(rightAnim);
                        final int nextId = nextFieldId(id);
                        if (nextId != 0) {
                            findViewById(nextId).requestFocus();
                        }
                    } else {
                        // A failed check colors all four groups red and keeps the target on the
                        // last group; the next backspace resets the colors.
                        int red_color = ContextCompat.getColor(AppUtil.getInstance(), R.color.pi_text_red);
                        digitsField1.setTextColor(red_color);
                        digitsField2.setTextColor(red_color);
                        digitsField3.setTextColor(red_color);
                        digitsField4.setTextColor(red_color);
                        Animation anim = AnimationUtils.loadAnimation(context, R.anim.shake);
                        container.startAnimation(anim);
                    }
                } else {
                    // 轉到下一個欄位
                    final int nextId = nextFieldId(id);
                    // Groups 1 to 3 move focus on at four characters. For the hidden field
                    // nextFieldId gives 0, so focus does not move.
                    if (nextId != 0) {
                        ((EditText) findViewById(nextId)).requestFocus();
                    }
                }
            }
        }
    };

    /**
     * Shown with the MM and YY hints and on a rejected expiry, and hidden again when the month is
     * cleared.
     */
    private TextView expiryErrorView;
    /**
     * Receives the CVC short and full callbacks; it is null until setListener is called, and the
     * watcher checks for that.
     */
    private CardInputListener inputListener;
    /**
     * Width of the left panel before its first collapse; 0 until the last group first reaches four
     * digits.
     */
    private int collapsedWidth;
    /**
     * True only while the backspace handler runs, so that the focus listener keeps the field the
     * handler focuses.
     */
    private boolean backspacePressed;
    /**
     * Outside listener given to setOnFocusChangeListener; the shared field listener calls it.
     */
    private OnFocusChangeListener externalFocusListener;
    /**
     * Null until setNumberKeyboard is called, and every use checks for that.
     */
    private NumberKeyboardView numberKeyboard;
    /**
     * Target width of the right panel after a collapse, computed from the current widths.
     */
    private int cardRowWidth;

    /**
     * Code-only constructor that delegates with no attributes.
     */
    public CreditCardInputView(Context context) {
        this(context, null);
    }

    /**
     * Inflates the layout into this view and wires every field to the shared watcher and focus
     * listener. The initial target is DigitsField1.
     */
    public CreditCardInputView(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(this.context).inflate(R.layout.include_credit_card_view, this);
        container = (RelativeLayout) findViewById(R.id.container);
        cardBrandIcon = (ImageView) findViewById(R.id.CardBrandIcon);
        placeholderLayout = (LinearLayout) findViewById(R.id.placeholderLayout);
        leftPanel = (LinearLayout) findViewById(R.id.leftPanel);
        rightPanel = (LinearLayout) findViewById(R.id.rightPanel);
        innerPanel = (LinearLayout) findViewById(R.id.innerPanel);
        fillerPanel = (LinearLayout) findViewById(R.id.fillerPanel);
        hiddenField = (EditText) findViewById(R.id.hidden_field);
        digitsField1 = (EditText) findViewById(R.id.DigitsField1);
        digitsField2 = (EditText) findViewById(R.id.DigitsField2);
        digitsField3 = (EditText) findViewById(R.id.DigitsField3);
        digitsField4 = (EditText) findViewById(R.id.DigitsField4);
        expiryMonthField = (EditText) findViewById(R.id.ExpiryMonthFiled);
        expiryYearField = (EditText) findViewById(R.id.ExpiryYearFiled);
        cvcField = (EditText) findViewById(R.id.cvc_field);
        expiryErrorView = (TextView) findViewById(R.id.expiry_error_view);

        // TYPE_NULL keeps the system soft keyboard from editing these fields, so text comes in
        // through the NumberKeyboardView target.
        hiddenField.setInputType(InputType.TYPE_NULL);
        digitsField1.setInputType(InputType.TYPE_NULL);
        digitsField2.setInputType(InputType.TYPE_NULL);
        digitsField3.setInputType(InputType.TYPE_NULL);
        digitsField4.setInputType(InputType.TYPE_NULL);
        expiryMonthField.setInputType(InputType.TYPE_NULL);
        expiryYearField.setInputType(InputType.TYPE_NULL);
        cvcField.setInputType(InputType.TYPE_NULL);
        // All fields share one watcher, which picks its branch from focusedField's id.
        hiddenField.addTextChangedListener(textWatcher);
        digitsField1.addTextChangedListener(textWatcher);
        digitsField2.addTextChangedListener(textWatcher);
        digitsField3.addTextChangedListener(textWatcher);
        digitsField4.addTextChangedListener(textWatcher);
        expiryMonthField.addTextChangedListener(textWatcher);
        expiryYearField.addTextChangedListener(textWatcher);
        cvcField.addTextChangedListener(textWatcher);


        // Focusing the container itself targets the first incomplete field but does not call the
        // outside listener.
        container.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    focusedField = CreditCardInputView.firstIncompleteField(CreditCardInputView.this);
                    container.setBackgroundResource(R.drawable.bg_register_input_focus);
                } else {
                    container.setBackgroundResource(R.drawable.bg_register_input);
                }
                if (numberKeyboard != null) {
                    if (hasFocus) {
                        numberKeyboard.setTarget(focusedField);
                    } else {
                        numberKeyboard.setTarget(null);
                    }
                }
            }
        });
        // The icon and hidden field share the field listener, so focusing either one also targets
        // the first incomplete field.
        cardBrandIcon.setOnFocusChangeListener(focusListener);
        hiddenField.setOnFocusChangeListener(focusListener);
        digitsField1.setOnFocusChangeListener(focusListener);
        digitsField2.setOnFocusChangeListener(focusListener);
        digitsField3.setOnFocusChangeListener(focusListener);
        digitsField4.setOnFocusChangeListener(focusListener);
        expiryMonthField.setOnFocusChangeListener(focusListener);
        expiryYearField.setOnFocusChangeListener(focusListener);
        cvcField.setOnFocusChangeListener(focusListener);
        // Edit mode, as in a layout-editor preview, skips the AppUtil color lookup.
        focusedField = digitsField1;
        if (!this.isInEditMode()) {
            focusedField.setHintTextColor(ContextCompat.getColor(AppUtil.getInstance(), R.color.pi_text_gray));
        }


    }


    /**
     * Registers the keyboard and its backspace handler. Without this call, focus changes set no
     * target and this class handles no backspace. The argument must not be null, since it is used
     * at once.
     */
    public void setNumberKeyboard(NumberKeyboardView keyboard) {
        this.numberKeyboard = keyboard;
        numberKeyboard.setOnBackSpaceClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before any text change, so the focus listener, triggered by requestFocus
                // below, keeps the stepped-back field instead of jumping to the first incomplete
                // one.
                backspacePressed = true;
                // The icon and the red error colors are reset before deleting, so a rejected
                // number or date returns to normal on the first backspace.
                CreditCardInputView.updateCardBrandIcon(CreditCardInputView.this);
                CreditCardInputView.resetFieldTextColor(CreditCardInputView.this);
                final EditText f = focusedField;
                String s = f.getText().toString();
                String s1 = s;
                if (s1.length() > 0) {
                    s1 = s1.subSequence(0, s1.length() - 1).toString();
                    f.setText(s1);
                }
                // field already empty: step back and delete from the previous field
                if (s1.length() == 0 && s.length() == 0) {
                    // E.g. an empty month with 1234 in the last group: focus moves to
                    // DigitsField4, which becomes focusedField, and its text goes to 123, which
                    // makes the watcher expand the collapsed groups. From an empty DigitsField1
                    // there is no previous field, so nothing changes.
                    final int prevId = previousFieldId(f.getId());
                    if (prevId != 0) {
                        findViewById(prevId).requestFocus();
                    }
                    final EditText focusedField2 = focusedField;
                    String s2 = focusedField2.getText().toString();
                    if (s2.length() > 0) {
                        focusedField2.setText(s2.subSequence(0, s2.length() - 1).toString());
                    }
                }
                // Cleared after every press, so later taps use the normal first-incomplete rule.
                backspacePressed = false;
            }
        });
    }

    /**
     * Picks the brand icon from the current target and the entered number. When the target is the
     * year or CVC field, the year has two digits and PasswordRules.isFutureYearMonth accepts the
     * date, the back-of-card icon wins and the number is not examined.
     */
    private static void updateCardBrandIcon(CreditCardInputView v) {
        int id = v.focusedField.getId();
        if ((R.id.ExpiryYearFiled == id || R.id.cvc_field == id) && v.expiryYearField.getText().length() == 2) {
            if (PasswordRules.isFutureYearMonth(v.expiryYearField.getText().toString(), v.expiryMonthField.getText().toString())) {
                v.cardBrandIcon.setImageResource(R.drawable.ic_creditcard_backcode);
                return;
            }
        }
        String cardNumber = "" + v.digitsField1.getText() + v.digitsField2.getText() + v.digitsField3.getText() + v.digitsField4.getText();

        try {
            // Prefix 4 picks the first icon. 5 followed by 0 to 5 picks the second, and 3528 to
            // 3589 picks the third. Each pattern allows at most 16 digits. Any other
            // non-empty number gets the generic icon, and empty gets the initial icon.
            Pattern p = Pattern.compile("^[4]{1}[0-9]{0,15}$");
            Matcher m = p.matcher(cardNumber);
            if (m.matches()) {
                v.cardBrandIcon.setImageResource(R.drawable.ic_creditcard_visa_after);
            } else {
                Pattern p1 = Pattern.compile("^[5]{1}[0-5]{1}[0-9]{0,14}$");
                Matcher m1 = p1.matcher(cardNumber);
                if (m1.matches()) {
                    v.cardBrandIcon.setImageResource(R.drawable.ic_creditcard_mastercard_after);
                } else {
                    Pattern p2 = Pattern.compile("^(35){1}(2[8-9]|[3-8][0-9]){1}[0-9]{0,12}$");
                    Matcher m2 = p2.matcher(cardNumber);
                    if (m2.matches()) {
                        v.cardBrandIcon.setImageResource(R.drawable.ic_creditcard_jcb_after);
                    } else if(cardNumber.length() > 0){
                        v.cardBrandIcon.setImageResource(R.drawable.ic_creditcard_normalcard);
                    } else if(cardNumber.length() == 0){
                        v.cardBrandIcon.setImageResource(R.drawable.ic_creditcard_before);
                    }
                }
            }
        }catch (Exception e){
            AppUtil.reportException(e);
            v.cardBrandIcon.setImageResource(R.drawable.ic_creditcard_normalcard);
        }
    }

    /**
     * Forward order of the fields: the number groups, then month, year and CVC. It returns 0 both
     * after the CVC and for ids outside the chain, such as the hidden field, and callers skip the
     * focus move on 0.
     */
    private static int nextFieldId(int id) {
        switch (id) {
            case R.id.DigitsField1:
                return R.id.DigitsField2;
            case R.id.DigitsField2:
                return R.id.DigitsField3;
            case R.id.DigitsField3:
                return R.id.DigitsField4;
            case R.id.DigitsField4:
                return R.id.ExpiryMonthFiled;
            case R.id.ExpiryMonthFiled:
                return R.id.ExpiryYearFiled;
            case R.id.ExpiryYearFiled:
                return R.id.cvc_field;
            case R.id.cvc_field:
                return 0;
            default:
                return 0;
        }
    }

    /**
     * Reverse of nextFieldId. It returns 0 for DigitsField1 and for unknown ids, which stops the
     * backspace handler from stepping back.
     */
    private static int previousFieldId(int id) {
        switch (id) {
            case R.id.DigitsField1:
                return 0;
            case R.id.DigitsField2:
                return R.id.DigitsField1;
            case R.id.DigitsField3:
                return R.id.DigitsField2;
            case R.id.DigitsField4:
                return R.id.DigitsField3;
            case R.id.ExpiryMonthFiled:
                return R.id.DigitsField4;
            case R.id.ExpiryYearFiled:
                return R.id.ExpiryMonthFiled;
            case R.id.cvc_field:
                return R.id.ExpiryYearFiled;
            default:
                return 0;
        }
    }

    /**
     * Returns the first field below its full length, checked in entry order. When all are full it
     * returns the CVC field whatever its length, so a complete form always targets the CVC.
     */
    private static EditText firstIncompleteField(CreditCardInputView v) {
        String s1 = "" + v.digitsField1.getText();
        String s2 = "" + v.digitsField2.getText();
        String s3 = "" + v.digitsField3.getText();
        String s4 = "" + v.digitsField4.getText();

        if (v.digitsField1.getText().length() < 4) {
            return v.digitsField1;
        } else if (v.digitsField2.getText().length() < 4) {
            return v.digitsField2;
        } else if (v.digitsField3.getText().length() < 4) {
            return v.digitsField3;
        } else if (v.digitsField4.getText().length() < 4) {
            return v.digitsField4;
        } else if (v.expiryMonthField.getText().length() < 2) {
            return v.expiryMonthField;
        } else if (v.expiryYearField.getText().length() < 2) {
            return v.expiryYearField;
        } else {
            return v.cvcField;
        }
    }

    /**
     * Joins the four groups into a new SpannableStringBuilder, so edits to the result do not
     * change the fields. Empty groups add nothing, so a partly filled form gives a shorter string.
     */
    public final Editable getCardNumber() {
        String cardNumber = "" + digitsField1.getText().toString() + digitsField2.getText().toString() + digitsField3.getText().toString() + digitsField4.getText().toString();
        Editable e = new SpannableStringBuilder(cardNumber);
        return e;
    }


    /**
     * Stores the listener rather than registering it on this view. The shared field listener
     * forwards each inner focus change to it, but the container's own listener does not.
     */
    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener l) {
        externalFocusListener = l;
    }

    /**
     * Sets the default text color on the four number groups and both expiry fields.
     */
    private static void resetFieldTextColor(CreditCardInputView v) {
        // default input text color
        int color = ContextCompat.getColor(AppUtil.getInstance(), R.color.input_text_default);
        v.digitsField1.setTextColor(color);
        v.digitsField2.setTextColor(color);
        v.digitsField3.setTextColor(color);
        v.digitsField4.setTextColor(color);
        v.expiryMonthField.setTextColor(color);
        v.expiryYearField.setTextColor(color);
    }


    /**
     * Replaces any earlier listener; passing null stops the CVC callbacks.
     */
    public void setListener(CardInputListener listener) {
        inputListener = listener;
    }

    /**
     * CVC length callbacks: short at two digits, full at three.
     */
    public interface CardInputListener {
        void onShortInput();
        void onFullInput();
    }

    /**
     * Animates a view's layout width from its width at construction to a target width, requesting
     * a new layout on each frame.
     */
    public final class WidthAnimation extends Animation {
        private View mView;
        private int mWidth;
        private int startWidth;

        public WidthAnimation(View v, int width) {
            super();
            mView = v;
            mWidth = width;
            // The start width is read when the animation is built, so the view must already be
            // laid out; if it is built earlier, the animation starts from 0.
            startWidth = v.getWidth();
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            // Linear in interpolatedTime; e.g. going from 200 to 0, time 0.5 gives 200 + (-100) =
            // 100.
            int transWidth = (int) (((float) (mWidth - startWidth)) * interpolatedTime);
            int w = startWidth + transWidth;
            mView.getLayoutParams().width = w;
            mView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
