package app.payment;

/**
 * The attributes that the app's own views read from their layout tags.
 */
public final class StyleAttrs {

    public static final class EditTextStyleable {
        /**
         * 0: the button text (android:text), 1: its colour (buttonLabelColor).
         */
        public static final int[] BottomButtonView = tw.com.quavazo.android.pi.R.styleable.BottomButtonView;
        /**
         * 0: the button text (android:text), 1: its colour (buttonLabelColor).
         */
        public static final int[] OvalButtonView = tw.com.quavazo.android.pi.R.styleable.OvalButtonView;
        /**
         * 0: the backspace key's image (android:src), 1: the text of a key (android:text).
         */
        public static final int[] NumberKeyView = tw.com.quavazo.android.pi.R.styleable.NumberKeyView;
    }
}
