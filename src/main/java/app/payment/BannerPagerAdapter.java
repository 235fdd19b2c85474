/*
 * Feeds a ViewPager one ImageView page per entry in banners and turns taps on those pages into
 * actions. instantiateItem picks the image from the entry's value: two fixed keys map to bundled
 * drawables, and any other value is loaded from an API address through BitmapUtil. Each page
 * stores its position as its tag and uses this adapter as its click listener, so onClick can look
 * up the entry, log a Banner Click event and branch on the entry's label and description. The
 * ViewPagerController is reset on each touch down and told to stop auto play when a video cannot
 * be played.
 */
package app.payment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;

import java.util.ArrayList;

import tw.com.quavazo.android.pi.R;

/**
 * Adapter class to control how to show banner in viewpager.
 */
public final class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener
{
    private Context             context;
    /**
     * Filled from outside, and getCount reads its size on each call. In each entry, value picks
     * the image, label is the tap target, and description and checked steer onClick.
     */
    public ArrayList<SelectOption> banners = new ArrayList();

    public BannerPagerAdapter(Context context, ViewPagerController listener)
    {
        this.context  = context;
        this.bannerListener = listener;
    }

    ViewPagerController bannerListener;

    public int getCount()
    {
        return this.banners.size();
    }

    public boolean isViewFromObject(View view, Object object)
    {
        // Pages are the ImageViews that instantiateItem returns, so a page matches its key by
        // identity.
        return view == ((ImageView)object);
    }

    /**
     Remove the item view from the container.
     @param ViewGroup container : the view pager holding the item view,
     @param int position : Loop item position.
     @param Object object : Loop item.

     */
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ImageView imageView = (ImageView)object;
        ((ViewPager)container).removeView(imageView);
    }

    /**
     Get the position of item.
     @param Object object : Loop item.
     @return The position of item.

     */
    public int getItemPosition(Object object)
    {
        return super.getItemPosition(object);
    }

    public CharSequence getPageTitle(int position)
    {
        return "test" + position;
    }

    /**
     Set data for item in position.
     @param ViewGroup container : add item view to this container,
     @param int position : Loop item position.
     @return Item view.
     */
    public Object instantiateItem(ViewGroup container, int position)
    {
        // Inflated without a parent so that the ImageView can be added straight to the container
        // below.
        ImageView imageView = (ImageView)View.inflate(this.context, R.layout.banner_page_view, null).findViewById(R.id.image_banner);
        String value = this.banners.get(position).value;
        if (value.equals("default")) {
            imageView.setImageResource(R.drawable.ic_banner);
        } else if(value.equals("default_donation")) {

            imageView.setImageResource(R.drawable.ic_donate_banner);
        } else {
            BitmapUtil.with(this.context).asType(Uri.class).load(Uri.parse(AppUtil.getApiUrl(value))).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
        }
        container.addView(imageView);
        // onClick reads this tag back to find the entry. For example, a tap on the third page
        // gives tag 2 and so banners.get(2).
        imageView.setTag(position);
        imageView.setOnClickListener(this);
        imageView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        bannerListener.reset();
                        break;
                    case MotionEvent.ACTION_UP:
                        imageView.callOnClick();
                        break;
                }
                // Returning true consumes every touch, so the normal click path never fires and
                // the ACTION_UP case calls the click listener by hand.
                return true;
            }
        });
        return imageView;
    }

    public void onClick(View v) {
        int position = ((Integer) v.getTag()).intValue();
        // The size check covers a page whose tag is past the end of a list that has since shrunk.
        // Entries that are not checked ignore taps.
        if (position < this.banners.size() && this.banners.get(position).checked) {
            String url = this.banners.get(position).label;
            String description = this.banners.get(position).description;
            AppUtil.getInstance().getTracker(AppUtil.TrackerId.APP_TRACKER).send(new HitBuilders.EventBuilder().setCategory("Banner").setAction("Click").setLabel(url).build());
            // Labels that start with pi: are only logged, and no screen is opened.
            if (url.startsWith("pi:")) {
                return;
            }
            else if (url.endsWith(".mp4")) {
                if (ImageStreamLoader.playVideo(this.context, url)) {
                    return;
                } else {
                    this.bannerListener.stopAutoPlay();
                    return;
                }
            } else if (description != null && description.equals("Y")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                this.context.startActivity(intent);
                return;
            } else if (url.contains("https://www.walletapp.example/card")) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse(url));
                this.context.startActivity(intent);
                return;
            } else {
                // Any other label opens in TermsActivity under the connect_url extra, and a
                // failure to start it is reported rather than thrown.
                try {
                    Intent intent = new Intent();
                    intent.setClass(this.context, TermsActivity.class);
                    intent.putExtra("connect_url", url);
                    this.context.startActivity(intent);
                    return;
                } catch (Exception e) {
                    AppUtil.reportException(e);
                    return;
                }
            }
        }
    }
}
