/*
 * Shows a guide screen whose picture and text depend on two static fields, infoType and bankCode,
 * which a caller must set before the view is created; a return button closes the hosting activity
 * with a fade.
 */
package app.payment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

public final class BarcodeGuideFragment extends Fragment {
    /**
     * Static, so the value is shared by every instance and outlives any one fragment; only
     * "barcode" changes the layout, and any other value or null keeps the inflated defaults.
     */
    public static String infoType;
    public static String bankCode;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.fragment_barcode_guide, container, false);

        ImageView getCardPic = (ImageView) layout.findViewById(R.id.getCardPic);
        TextView noCardText = (TextView) layout.findViewById(R.id.noCardText);
        LinearLayout noCardLayout = (LinearLayout) layout.findViewById(R.id.noCardLayout);

        if (infoType != null && "barcode".equals(infoType)) {
            // Under "barcode", one bank code swaps in its own picture and hides the no-card block;
            // every other code, null included, gets the generic scanner picture and text.
            if (bankCode != null && "fubon".equals(bankCode)) {
                getCardPic.setImageDrawable(AppUtil.getInstance().getResources().getDrawable(R.drawable.fb_info));
                noCardLayout.setVisibility(View.GONE);
            } else {
                getCardPic.setImageDrawable(AppUtil.getInstance().getResources().getDrawable(R.drawable.ic_carbarcodescanner));
                noCardText.setText("拿起停車單用手機拍一下，隨時隨地繳交停車費，\n再也不會忘記繳款了！");
            }
        }

        Button returnButton = (Button) layout.findViewById(R.id.returnBarcodeButton);
        returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // The transition override follows finish so the fade replaces the default exit
                // animation.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.anim_fadein2, R.anim.anim_fadeout3);
            }
        });

        return layout;
    }
}
