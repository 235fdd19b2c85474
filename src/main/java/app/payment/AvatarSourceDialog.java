package app.payment;

import android.content.Context;
import android.view.View;

import tw.com.quavazo.android.pi.R;

/**
 * Sheet offering the sources of a new avatar: camera, picture gallery, or the default avatar.
 * Each option carries its own view id; a tap hands it to the select listener and closes the sheet.
 */
public final class AvatarSourceDialog extends BaseSheetDialog implements View.OnClickListener {

    public AvatarSourceDialog(Context context) {
        super(context);
        setCancelable(true);
        titleView.setText("更換大頭照");
        addOption(context, R.id.button_avatar_camera, "拍照");
        addOption(context, R.id.button_avatar_picture, "從相簿選擇");
        addOption(context, R.id.button_avatar_reset, "使用預設圖像");
    }

    private void addOption(Context context, int id, String text) {
        DropdownItemView option = new DropdownItemView(context);
        option.setId(id);
        option.setText(text);
        option.setOnClickListener(this);
        contentView.addView(option);
    }

    @Override
    public void onClick(View view) {
        if (selectListener != null) {
            selectListener.onSelected(view);
        }
        dismiss();
    }
}
