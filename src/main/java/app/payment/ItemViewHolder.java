/*
 * Binds a row that holds a pager and a dot indicator built over the row's buttons layout.
 */
package app.payment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public final class ItemViewHolder extends RecyclerView.ViewHolder {
	public TouchAwarePager dataList;
	public BannerDotIndicator rowHelper;
	private LinearLayout buttonsLayout;
	private RelativeLayout itemLayout;

	public ItemViewHolder(View itemView, ViewPagerController mEventListener) {
		super(itemView);
		itemLayout = (RelativeLayout) itemView.findViewById(R.id.cards_list_layout);
		dataList = (TouchAwarePager) itemView.findViewById(R.id.view_pager);
		buttonsLayout = (LinearLayout) itemView.findViewById(R.id.buttons_holder);
		rowHelper = new BannerDotIndicator(buttonsLayout.getContext(), buttonsLayout);
		// Each row's height is forced to DisplayDensity.itemHeight before the pager gets a new
		// BannerPagerAdapter wired to the given controller.
		ViewGroup.LayoutParams itemLayoutVP = itemLayout.getLayoutParams();
		itemLayoutVP.height = DisplayDensity.itemHeight;
		itemLayout.setLayoutParams(itemLayoutVP);
		dataList.setAdapter(new BannerPagerAdapter(dataList.getContext(), mEventListener));
	}
}
