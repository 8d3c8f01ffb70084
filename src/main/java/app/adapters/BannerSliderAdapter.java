/*
 * Supplies banner images to an auto image slider. Each banner's image is loaded with Glide and
 * center-cropped. Each view holder keeps the banner it was last bound to. A tap opens that
 * banner's url in an ACTION_VIEW intent and then logs a click_app analytics event with the url.
 * The banners list is filled from outside, and getCount reads its size directly.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.model.AppLockItem;

import com.alretra.applockfingerprint.R;
import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts with an empty banner list. getCount() returns the banner count directly.
 */
public class BannerSliderAdapter extends SliderViewAdapter<BannerSliderAdapter.BannerViewHolder> {

    public Context context;
    public List<AppLockItem> banners;

    public BannerSliderAdapter(Context context) {
        this.banners = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getCount() {
        return banners.size();
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.image_slider_item, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BannerViewHolder viewHolder, int position) {
        // The holder keeps the bound banner so that onClick opens the url of the row currently on
        // screen.
        viewHolder.banner = banners.get(position);
        Glide.with(context).load(viewHolder.banner.image).centerCrop().into(viewHolder.image);
    }

    public class BannerViewHolder extends SliderViewAdapter.ViewHolder implements View.OnClickListener {

        public View rootView;
        public ImageView image;
        public AppLockItem banner;

        public BannerViewHolder(View view) {
            super(view);
            // The holder is its own click handler, so the whole item view responds to taps.
            view.setOnClickListener(this::onClick);
            image = view.findViewById(R.id.iv_auto_image_slider);
            this.rootView = view;
        }

        @Override
        public void onClick(View v) {
            // Parsing, launching or logging failures are all swallowed. The event is logged only
            // after startActivity returns, so a failed launch logs nothing.
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.url));
                context.startActivity(i);
                Bundle bundle = new Bundle();
                bundle.putString("event_banner_app", banner.url);

                FirebaseAnalytics.getInstance(context).logEvent("click_app", bundle);
            } catch (Exception ignored) {
            }
        }
    }

}
