/*
 * Provides a settings-style row, inflated from one layout, with prefix image and text, a title,
 * postfix image and text, trailing text and a switch. The constructor finds every child view by
 * id, and the setters write straight to those views. Background, padding and height go to the
 * inner row container rather than to this view itself, so that styling a row changes what is
 * visible.
 */
package app.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.SwitchCompat;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tw.com.quavazo.android.pi.R;

public final class PrefixedRowView extends InflatedLinearLayout {

    private LinearLayout container;
    public ImageView prefixImage, postfixImage;
    public TextView prefixText;

    private TextView titleText, postfixText, lastText;
    private SwitchCompat switchView;
    /**
     * Kept so that setPrefixImageDrawableCompat can resolve its tint color.
     */
    private Context mContext;

    public PrefixedRowView(Context context) {
        super(context, R.layout.widget_prefixed_row);
        this.mContext = context;
        container = (LinearLayout)rootLayout.findViewById(R.id.row);
        prefixImage = (ImageView)rootLayout.findViewById(R.id.prefixImage);
        postfixImage = (ImageView)rootLayout.findViewById(R.id.postfixImage);
        titleText = (TextView)rootLayout.findViewById(R.id.title);
        prefixText = (TextView)rootLayout.findViewById(R.id.prefix);
        postfixText = (TextView)rootLayout.findViewById(R.id.postfix);
        lastText = (TextView)rootLayout.findViewById(R.id.last);
        switchView = (SwitchCompat)rootLayout.findViewById(R.id.switchView);
    }

    /**
     * Redirected to the inner container so the visible row gets the color.
     */
    @Override
    public void setBackgroundColor(int color) {container.setBackgroundColor(color);}

    public void setPrefixImage(int image) {
        prefixImage.setImageResource(image);
    }
    /**
     * Loads the resource as a vector drawable, wraps it so it can be tinted, and tints it with the
     * md_half_black color before showing it as the prefix image.
     */
    public void setPrefixImageDrawableCompat(int image) {
        Drawable unwrappedDrawable = VectorDrawableCompat.create(getResources(), image, null);
        Drawable wrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
        DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(mContext, R.color.md_half_black));
        prefixImage.setImageDrawable(wrappedDrawable);
    }
    public void setPostfixImage(int image) {postfixImage.setImageResource(image);}
    public void setTitle(String text) {
        titleText.setText(text);
    }
    public void setTitileColor(int colorValue) {titleText.setTextColor(colorValue);}
    public void setPrefixText(String text) {
        prefixText.setText(text);
    }
    public void setPostfixText(String text) {
        postfixText.setText(text);
    }
    public void setLastText(String text) {
        lastText.setText(text);
    }
    public void setLastTextColor(int colorValue) {lastText.setTextColor(colorValue);}


    /**
     * Padding goes to the inner container; any failure is reported through AppUtil instead of
     * being thrown.
     */
    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        try {
            container.setPadding(left, top, right, bottom);
        } catch (Exception e) {
            AppUtil.reportException(e);
        }
    }

    /**
     * Treats height as dp and converts it to pixels for the current screen; for example, 48 on a
     * density-2.0 screen gives 96 px. The container gets new LinearLayout params with full width,
     * so any margins or weight set earlier are dropped.
     */
    public void setLayoutHeight(int height){
        int heightValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightValue);
        container.setLayoutParams(params);
    }

    public void setTitleTextSingleLine(){
        titleText.setSingleLine();
    }
}
