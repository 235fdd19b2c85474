package app.payment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * A list whose rows are views made beforehand (a goods option screen's specs, custom items and
 * combo items, a dialog's item choices): each row shows its own view.
 */
public final class ItemAdapter extends BaseAdapter {
    public ArrayList<? extends View> mItems;

    public ItemAdapter(Context context, ArrayList<? extends View> items) {
        this.mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mItems.get(position);
    }
}
