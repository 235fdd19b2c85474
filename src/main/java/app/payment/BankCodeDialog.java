/*
 * Bottom-sheet dialog that lists a fixed set of bank codes as tappable text rows, each followed by
 * a divider line. A tap hands the tapped LabelView to the inherited selectListener, if one is set,
 * and then always closes the sheet.
 */
package app.payment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;

public final class BankCodeDialog extends BaseSheetDialog implements View.OnClickListener {
    private LinearLayout container;
    /**
     * Holds this same object, so every row reports to the onClick below.
     */
    private final View.OnClickListener clickListener = this;

    public BankCodeDialog(Context context) {
        super(context);
        this.setCancelable(true);
        // Rows go into the base sheet's contentView, beneath the title set next.
        this.container = this.contentView;
        AppUtil.getInstance();
        this.titleView.setText("選擇銀行");

        // Each entry is a three-digit code, full-width spaces, then a name. The whole string
        // becomes the row text, so the listener receives the code and the name together in one
        // view. The order of the adds is the display order. A few entries keep trailing full-width
        // spaces.
        ArrayList<String> bankCodes = new ArrayList<String>();
        bankCodes.add("004　　臺灣銀行");
        bankCodes.add("005　　土地銀行");
        bankCodes.add("006　　合作金庫");
        bankCodes.add("007　　第一銀行");
        bankCodes.add("008　　華南銀行");
        bankCodes.add("009　　彰化銀行");
        bankCodes.add("011　　上海商業儲蓄銀行");
        bankCodes.add("012　　台北富邦銀行");
        bankCodes.add("013　　國泰世華銀行");
        bankCodes.add("016　　高雄銀行");
        bankCodes.add("017　　兆豐國際商業銀行");
        bankCodes.add("018　　農業金庫");
        bankCodes.add("020　　日商瑞穗銀行");
        bankCodes.add("021　　花旗(台灣)商業銀行");
        bankCodes.add("022　　美國銀行");
        bankCodes.add("025　　菲律賓首都銀行");
        bankCodes.add("039　　澳盛(台灣)銀行　　");
        bankCodes.add("048　　王道銀行");
        bankCodes.add("050　　臺灣企銀");
        bankCodes.add("052　　渣打銀行");
        bankCodes.add("053　　台中商業銀行");
        bankCodes.add("054　　京城商業銀行");
        bankCodes.add("072　　德商德意志銀行");
        bankCodes.add("075　　香港商東亞銀行");
        bankCodes.add("076　　美商摩根大通銀行");
        bankCodes.add("081　　匯豐(台灣)商業銀行");
        bankCodes.add("082　　法商巴黎銀行");
        bankCodes.add("086　　法商東方匯理銀行");
        bankCodes.add("092　　瑞商瑞士銀行");
        bankCodes.add("101　　瑞興商業銀行");
        bankCodes.add("102　　華泰銀行");
        bankCodes.add("103　　臺灣新光商業銀行");
        bankCodes.add("104　　台北市五信　　");
        bankCodes.add("108　　陽信商業銀行");
        bankCodes.add("114　　基隆一信");
        bankCodes.add("115　　基隆市二信");
        bankCodes.add("118　　板信商業銀行");
        bankCodes.add("119　　淡水一信");
        bankCodes.add("120　　淡水信用合作社");
        bankCodes.add("124　　宜蘭信用合作社");
        bankCodes.add("127　　桃園信用合作社");
        bankCodes.add("130　　新竹一信");
        bankCodes.add("132　　新竹三信");
        bankCodes.add("146　　台中二信");
        bankCodes.add("147　　三信商業銀行");
        bankCodes.add("158　　彰化市一信");
        bankCodes.add("161　　彰化市五信");
        bankCodes.add("162　　彰化六信");
        bankCodes.add("163　　彰化十信");
        bankCodes.add("165　　鹿港信用合作社");
        bankCodes.add("178　　嘉義三信");
        bankCodes.add("188　　台南市三信");
        bankCodes.add("204　　高雄三信");
        bankCodes.add("215　　花蓮一信");
        bankCodes.add("216　　花蓮二信");
        bankCodes.add("222　　澎湖一信");
        bankCodes.add("223　　澎湖二信");
        bankCodes.add("224　　金門縣信用合作社");
        bankCodes.add("700　　郵局");
        bankCodes.add("803　　聯邦商業銀行");
        bankCodes.add("805　　遠東國際商業銀行");
        bankCodes.add("806　　元大銀行");
        bankCodes.add("807　　永豐銀行");
        bankCodes.add("808　　玉山銀行");
        bankCodes.add("809　　凱基銀行");
        bankCodes.add("810　　星展（台灣）銀行");
        bankCodes.add("812　　台新銀行　　");
        bankCodes.add("815　　日盛國際商業銀行");
        bankCodes.add("816　　安泰商業銀行");
        bankCodes.add("822　　中國信託商業銀行");

        // With the 70 entries above, this loop adds 140 children, a label and a divider for each.
        // A divider also follows the last row.
        for(String bankCode : bankCodes) {
            LabelView labelView = new LabelView(context);
            labelView.setText(bankCode);
            labelView.setOnClickListener(this.clickListener);
            this.container.addView(labelView);

            // The layout is inflated without a parent, so its root layout_ attributes are dropped
            // and addView gives the divider the container's default LayoutParams.
            LinearLayout divider = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.horizontal_line, null);
            this.container.addView(divider);
        }
    }

    @Override
    public final void onClick(View view) {
        // The listener is optional. Without one, a tap still dismisses the sheet but reports
        // nothing.
        if (this.selectListener != null) {
            this.selectListener.onSelected(view);
        }
        this.dismiss();
    }
}
