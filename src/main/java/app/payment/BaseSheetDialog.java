package app.payment;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

/**
 * Bottom sheet with a title and a list that subclasses fill in contentView. A subclass hands the
 * tapped entry to selectListener.
 */
public class BaseSheetDialog extends BottomSheetDialog {

    public interface OnSelectListener {
        void onSelected(View view);
    }

    protected final TextView titleView;
    protected final LinearLayout contentView;
    protected OnSelectListener selectListener;

    public BaseSheetDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_sheet, null);
        setContentView(view);
        titleView = (TextView) view.findViewById(R.id.sheet_dialog_title);
        contentView = (LinearLayout) view.findViewById(R.id.sheet_dialog_content);
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }
}
