/*
 * Lays out the dashboard as one list: each element of headerItems gives a header row, followed by
 * one quick-link row and one service-grid row that share the same icon layout. The fragment stores
 * display values in the public fields, and the holders read them on every bind, so a refresh needs
 * only a rebind. Listeners keep no state of their own; each one forwards a fixed number to the
 * StepCallback.
 */
package app.payment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;

/**
 * The dashboard's list: a header (background picture, weather, Pi points, the notification badge
 * and the banner pager), the row of quick links and the grid of service entries. Clicks go to the
 * fragment through its StepCallback: the header's parts through setMode (1 notifications, 2 points,
 * 3 background), a quick link through setStep with its place in the row (1 to 4), a service entry
 * through setState with its code.
 */
public final class DashboardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Quick links and services share IconsHolder and are told apart by position at bind time.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_QUICK_LINKS = 1;
    private static final int TYPE_SERVICES = 2;
    /** Service entries in one row of the grid. */
    private static final int COLUMNS = 4;

    public final Context context;
    private final StepCallback callback;
    private final ArrayList<StateHolder> headerItems;
    private final ArrayList<IconItem> quickLinkItems;
    private final ArrayList<IconEntryWithCode> serviceItems;

    /** Set by the fragment: the header's picture, the points text and the unread count. */
    public Drawable backgroundDrawable;
    public String pointsText = "";
    public int notificationCount;
    /** Set by the dashboard from the weather answer; 0 until then, which hides the weather. */
    public int weatherIcon;
    public String temperature = "";
    public String location = "";

    public DashboardAdapter(Context context, StepCallback callback, ArrayList<StateHolder> headerItems,
                            ArrayList<IconItem> quickLinkItems, ArrayList<IconEntryWithCode> serviceItems) {
        this.context = context;
        this.callback = callback;
        this.headerItems = headerItems;
        this.quickLinkItems = quickLinkItems;
        this.serviceItems = serviceItems;
    }

    @Override
    public int getItemCount() {
        // The two extra rows are the quick-link row and the service grid, so one header item gives
        // three rows at positions 0, 1 and 2.
        return headerItems.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerItems.size()) {
            return TYPE_HEADER;
        }
        // With one header item, position 1 holds the quick links and position 2 the services; any
        // position past the quick links counts as services.
        return position == headerItems.size() ? TYPE_QUICK_LINKS : TYPE_SERVICES;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_HEADER) {
            return new HeaderHolder(inflater.inflate(R.layout.item_dashboard_header, parent, false));
        }
        // Both icon types inflate the same layout, and onBindViewHolder decides what fills it.
        return new IconsHolder(inflater.inflate(R.layout.item_dashboard_icons, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's class identifies header rows; the icon rows check the view type again
        // because they share a holder class.
        if (holder instanceof HeaderHolder) {
            ((HeaderHolder) holder).bind();
        } else if (getItemViewType(position) == TYPE_QUICK_LINKS) {
            ((IconsHolder) holder).bindQuickLinks();
        } else {
            ((IconsHolder) holder).bindServices();
        }
    }

    final class HeaderHolder extends RecyclerView.ViewHolder {
        private final ImageView background;
        private final TextView points;
        private final TextView badge;
        private final ImageView weatherImage;
        private final TextView weatherText;
        private final ViewPager bannerPager;
        private final LinearLayout bannerDots;

        HeaderHolder(View view) {
            super(view);
            background = (ImageView) view.findViewById(R.id.dashboard_background);
            points = (TextView) view.findViewById(R.id.dashboard_points);
            badge = (TextView) view.findViewById(R.id.dashboard_notification_badge);
            weatherImage = (ImageView) view.findViewById(R.id.dashboard_weather_icon);
            weatherText = (TextView) view.findViewById(R.id.dashboard_weather_text);
            bannerPager = (ViewPager) view.findViewById(R.id.dashboard_banner_pager);
            bannerDots = (LinearLayout) view.findViewById(R.id.dashboard_banner_dots);
            // The listeners are set once per holder and read callback from the adapter, so a
            // rebind does not have to touch them.
            view.findViewById(R.id.dashboard_notification_button).setOnClickListener(new ModeClickListener(1));
            view.findViewById(R.id.dashboard_points_layout).setOnClickListener(new ModeClickListener(2));
            background.setOnClickListener(new ModeClickListener(3));
        }

        void bind() {
            // A null drawable leaves whatever picture the view already had.
            if (backgroundDrawable != null) {
                background.setImageDrawable(backgroundDrawable);
            }
            points.setText(pointsText);
            badge.setVisibility(notificationCount > 0 ? View.VISIBLE : View.GONE);
            // Counts above 99 show as 99, so 150 unread shows 99; at 0 the badge is hidden but
            // still gets its text.
            badge.setText(String.valueOf(notificationCount > 99 ? 99 : notificationCount));
            // weatherIcon also serves as the has-weather flag. With a value set, the text reads
            // the location, a space, the temperature and °C, for example "<location> 25°C"; at 0
            // the icon is hidden and the text is blank.
            weatherImage.setVisibility(weatherIcon != 0 ? View.VISIBLE : View.GONE);
            if (weatherIcon != 0) {
                weatherImage.setImageResource(weatherIcon);
            }
            weatherText.setText(weatherIcon != 0 ? location + " " + temperature + "°C" : "");
            // The banners are handed to the fragment once; it fills and scrolls them.
            if (bannerPager.getAdapter() == null) {
                // A null adapter marks a pager that has not been set up yet; a rebound holder
                // skips this step.
                bannerPager.setAdapter(new BannerPagerAdapter(context, callback));
                callback.setPager(bannerPager, new BannerDotIndicator(context, bannerDots));
            }
        }
    }

    final class IconsHolder extends RecyclerView.ViewHolder {
        private final LinearLayout rows;

        IconsHolder(View view) {
            super(view);
            rows = (LinearLayout) view.findViewById(R.id.dashboard_icon_rows);
        }

        void bindQuickLinks() {
            // Labels come from a resource array by index, and a link past the array's end gets an
            // empty label.
            String[] labels = context.getResources().getStringArray(R.array.dashboard_quick_links);
            // Old cells are cleared first, because each bind builds the rows from scratch.
            rows.removeAllViews();
            // All quick links go into one row with weight 1 each, so they share its width however
            // many there are.
            LinearLayout row = addRow();
            for (int i = 0; i < quickLinkItems.size(); i++) {
                // The step is the link's 1-based place in the row, so the first link sends 1.
                addIcon(row, quickLinkItems.get(i).iconRes, i < labels.length ? labels[i] : "", new StepClickListener(i + 1));
            }
        }

        void bindServices() {
            String[] labels = context.getResources().getStringArray(R.array.dashboard_services);
            rows.removeAllViews();
            LinearLayout row = null;
            for (int i = 0; i < serviceItems.size(); i++) {
                // A new row starts at every fourth entry: 0, 4, 8 and so on.
                if (i % COLUMNS == 0) {
                    row = addRow();
                }
                IconEntryWithCode entry = serviceItems.get(i);
                // Labels are looked up by the entry's 1-based code, so code 3 reads labels[2]; a
                // code past the array's length gets an empty label.
                addIcon(row, entry.iconRes, entry.code <= labels.length ? labels[entry.code - 1] : "", new StateClickListener(entry.code));
            }
            // The last row is filled up with empty cells, so its entries keep the grid's width.
            while (row != null && row.getChildCount() % COLUMNS != 0) {
                // Each filler has weight 1 like a cell. For example, 6 entries leave a second row
                // of 2, padded with 2 fillers, so each entry stays a quarter of the width.
                row.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
            }
        }

        private LinearLayout addRow() {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            rows.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            return row;
        }

        private void addIcon(LinearLayout row, int iconRes, String label, View.OnClickListener listener) {
            View cell = LayoutInflater.from(context).inflate(R.layout.item_dashboard_icon, row, false);
            ((ImageView) cell.findViewById(R.id.dashboard_icon_image)).setImageResource(iconRes);
            ((TextView) cell.findViewById(R.id.dashboard_icon_label)).setText(label);
            cell.setOnClickListener(listener);
            // Width 0 with weight 1 gives each cell an equal share of the row.
            row.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    final class ModeClickListener implements View.OnClickListener {
        private final int mode;

        ModeClickListener(int mode) {
            this.mode = mode;
        }

        @Override
        public void onClick(View v) {
            // The mode is fixed when the header is created: 1 for the notification button, 2 for
            // the points area, 3 for the background.
            callback.setMode(mode);
        }
    }

    final class StepClickListener implements View.OnClickListener {
        private final int step;

        StepClickListener(int step) {
            this.step = step;
        }

        @Override
        public void onClick(View v) {
            // The step is fixed when the row is bound, so the same link always sends the same
            // number.
            callback.setStep(step);
        }
    }

    final class StateClickListener implements View.OnClickListener {
        private final int code;

        StateClickListener(int code) {
            this.code = code;
        }

        @Override
        public void onClick(View v) {
            // The service's own code is sent, not its place in the grid, so the grid's order does
            // not change what a tap means.
            callback.setState(code);
        }
    }
}
