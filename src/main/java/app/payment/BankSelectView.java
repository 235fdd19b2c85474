/*
 * Shows the chosen bank account inside a focusable input row and lets the user change it. A click
 * or a finger lift opens a BankPickerDialog whose BankPickListener writes the pick back through
 * the setters and then calls setBalanceBankName. That method lays out the bank name and last four
 * digits on one line, cutting the name to fit the screen width. The package-private displayName
 * and defaultBankName are read and written by BankPickListener.
 */
package app.payment;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.rows.BalanceBankRow;

public class BankSelectView extends FocusInputLayout
{

    private LinearLayout itemLayout, container;
    private TextView last4Text, bankNameText;
    private ImageView cardIcon;

    /**
     * defaultBankName starts non-null because BankPickListener calls equals on it.
     */
    String displayName,
            defaultBankName = "";

    public String bankCode,
            bankName,
            lastCode,
            bankId;

    private Context mContext;

    public BankSelectView(Context context)
    {
        super(context);
        mContext = context;
        initViews();
    }

    public BankSelectView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
        mContext = context;
        initViews();
    }

    private void initViews()
    {
        // inputLayout comes from FocusInputLayout; the balance_select_item row is inflated without
        // a parent and added to it.
        container = inputLayout;
        itemLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.balance_select_item, null);
        container.addView(itemLayout);
        last4Text = (TextView) itemLayout.findViewById(R.id.balance_select_last_four_text);
        bankNameText = (TextView) itemLayout.findViewById(R.id.balance_select_back_name_text);
        cardIcon = (ImageView) itemLayout.findViewById(R.id.balance_select_img);

        setOnClickListener(clickListener);
        setOnTouchListener(touchListener2);
    }

    private OnClickListener clickListener = new OnClickListener()
    {
        public void onClick(View v)
        {
            BankPickerDialog dialog = new BankPickerDialog(mContext);
            dialog.setOnSelectListener(new BankPickListener(BankSelectView.this));
            dialog.show();
        }
    };

    private OnTouchListener touchListener2 = new OnTouchListener()
    {
        // Returning false leaves the touch unconsumed, so the view's own touch handling still runs
        // after the dialog is opened.
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                BankPickerDialog dialog = new BankPickerDialog(mContext);
                dialog.setOnSelectListener(new BankPickListener(BankSelectView.this));
                dialog.show();
            }
            return false;
        }
    };

    /**
     * 設置預設銀行名字變數
     */
    public void setDefaultBank(String defaultBank)
    {
        displayName = defaultBank;
    }


    /**
     * 設置預設顯示
     */
    public void setShowDefaultBank(String showDefault)
    {
        defaultBankName = showDefault;
    }


    /**
     * 設置銀行代碼
     */
    public void setBankCode(String code)
    {
        bankCode = code;
    }

    /**
     * 設置銀行名稱
     */
    public void setBankName(String name) { bankName = name; }


    /**
     * 設置卡號後四碼
     */
    public void setLastCode(String code)
    {
        lastCode = code;
    }

    /**
     * 設置儲值帳戶ID
     */
    public void setBankId(String id) { bankId = id; }


    /**
     * 設置銀行名稱與後四碼顯示
     */
    public void setBalanceBankName(BalanceBankRow balanceBankRow)
    {

        // A priority of "1" marks the default account and adds the (預設) tag to the digits; the tag
        // is not shown when the bank name is missing, since that branch uses the raw last four.
        String theBankName = balanceBankRow.getBankName();
        String last4Code = balanceBankRow.getLast4Code();
        if("1".equals(balanceBankRow.getPriority()))
        {
            last4Code = last4Code + "(預設)";
        }

        if (balanceBankRow.getBankName() == null || balanceBankRow.getBankName().equals(""))
        {
            bankNameText.setVisibility(View.INVISIBLE);
            last4Text.setText(balanceBankRow.getLast4Code());
        } else
        {
            bankNameText.setVisibility(View.VISIBLE);
            last4Text.setText("..." + last4Code);
            bankNameText.setText("");

            // Available width is the screen width minus 65 dp, converted to pixels with
            // DisplayDensity.density.
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);

            int dp = (int) (65 * DisplayDensity.density);
            float totalSpace = metrics.widthPixels - dp;

            //measure the views beside the bank name
            bankNameText.measure(0, 0);
            // Each measure(0, 0) passes an unspecified spec so the view reports its natural size;
            // the name view is measured while empty, as its text was cleared above.
            float bankNameTextViewWidth = bankNameText.getMeasuredWidth();
            last4Text.measure(0, 0);
            float last4TextViewWidth = last4Text.getMeasuredWidth();
            cardIcon.measure(0, 0);
            float iconWidth = cardIcon.getMeasuredWidth();

            // Example: a 1080 px screen at density 3 gives 1080 - 195 = 885; with a 60 px icon, a
            // 150 px digits view and a 0 px empty name view, 675 px remain for the name.
            float rateWidth = totalSpace - bankNameTextViewWidth - iconWidth - last4TextViewWidth;

            Paint paint = bankNameText.getPaint();
            paint.setSubpixelText(true);

            // cut the bank name to the space left; drop the "..." when it fits whole
            int len = paint.breakText(theBankName, 0, theBankName.length(), true, rateWidth, null);
            // len is how many leading characters fit in rateWidth per breakText; when the whole
            // name fits or none does, the digits lose their "..." prefix, so it only follows a cut
            // name.
            String truncate = theBankName.substring(0, len);
            if (truncate.length() == theBankName.length() || len == 0 || len > theBankName.length()) {
                last4Text.setText(last4Code);
            }

            bankNameText.setText(truncate);

        }
    }
}
