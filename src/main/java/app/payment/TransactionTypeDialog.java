/*
 * Sheet dialog that lists six online transaction types as DropdownItemView rows, separated by
 * inflated dividers, under a fixed title. Every row shares one click handler, the dialog itself.
 * It passes the tapped view to selectListener and then dismisses. Each row gets its own resource
 * id, which is how the passed view can be identified. contentView, titleView and selectListener
 * are inherited from BaseSheetDialog.
 */
package app.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public final class TransactionTypeDialog extends BaseSheetDialog implements View.OnClickListener {
    private final LinearLayout rootLayout;
    private final DropdownItemView socialOption;
    private final LinearLayout divider1;
    private final DropdownItemView auctionOption;
    private final LinearLayout divider2;
    private final DropdownItemView bbsOption;
    private final LinearLayout divider3;
    private final DropdownItemView fbOption;
    private final LinearLayout divider4;
    private final DropdownItemView gameOption;
    private final LinearLayout divider5;
    private final DropdownItemView generalOption;

    /**
     * Simply this dialog; all six rows are registered with it, so onClick handles every row.
     */
    private final View.OnClickListener clickHandler = this;

    public TransactionTypeDialog(Context context) {
        super(context);

        this.rootLayout = contentView;

        // The dialog is cancelable, so back or an outside touch closes it without going through
        // onClick and selectListener.
        setCancelable(true);

        AppUtil.getInstance();
        titleView.setText("選擇交易類型");

        socialOption = new DropdownItemView(context);
        socialOption.setId(R.id.social_option);
        AppUtil.getInstance();
        socialOption.setText("網路社群交易");
        rootLayout.addView(socialOption);

        // With a null root, the layout_* attributes on the divider's root are ignored, and addView
        // applies default layout params instead.
        divider1 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.divider, null);
        rootLayout.addView(divider1);


        auctionOption = new DropdownItemView(context);
        auctionOption.setId(R.id.auction_option);
        AppUtil.getInstance();
        auctionOption.setText("網路拍賣付款");
        rootLayout.addView(auctionOption);

        divider2 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.divider, null);
        rootLayout.addView(divider2);


        bbsOption = new DropdownItemView(context);
        bbsOption.setId(R.id.bbs_option);
        AppUtil.getInstance();
        bbsOption.setText("BBS個人交易");
        rootLayout.addView(bbsOption);

        divider3 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.divider, null);
        rootLayout.addView(divider3);


        fbOption = new DropdownItemView(context);
        fbOption.setId(R.id.fb_option);
        AppUtil.getInstance();
        fbOption.setText("FB社團交易");
        rootLayout.addView(fbOption);

        divider4 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.divider, null);
        rootLayout.addView(divider4);


        gameOption = new DropdownItemView(context);
        gameOption.setId(R.id.game_option);
        AppUtil.getInstance();
        gameOption.setText("遊戲網站交易");
        rootLayout.addView(gameOption);

        divider5 = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.divider, null);
        rootLayout.addView(divider5);


        generalOption = new DropdownItemView(context);
        generalOption.setId(R.id.general_option);
        AppUtil.getInstance();
        generalOption.setText("一般網路交易");
        rootLayout.addView(generalOption);

        // Registration order differs from display order, which has no effect because all rows
        // share one handler.
        socialOption.setOnClickListener(clickHandler);
        bbsOption.setOnClickListener(clickHandler);
        fbOption.setOnClickListener(clickHandler);
        auctionOption.setOnClickListener(clickHandler);
        gameOption.setOnClickListener(clickHandler);
        generalOption.setOnClickListener(clickHandler);

    }

    @Override
    public void onClick(View view) {
        // Without a selectListener a tap still dismisses the dialog, and the choice is lost.
        if (selectListener != null) selectListener.onSelected(view);

        dismiss();
    }
}
