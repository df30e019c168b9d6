/*
 * Holds one native ad row: create inflates it, bind stores the ad and paints both media blocks in
 * its colour, then enableTopMedia, enableBottomMedia or disableMedia choose which block shows.
 * Callers must pick the media position after bind, because bind ends by hiding both blocks. Hidden
 * blocks use GONE, so they take no space and the row shrinks to the title.
 */
package com.evsafen.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.standin.ads.StandInAds;

/**
 * A native ad (R.layout.jie_ui_native_ad_item): its title plus a media block of the ad's colour,
 * shown at the top, at the bottom, or not at all (the default after bind: a text-only ad).
 */
public class JieUINativeAdViewHolder extends RecyclerView.ViewHolder {
    public TextView titleTextView;
    public View topMediaView;
    public View bottomMediaView;
    /**
     * The ad last passed to bind; null until bind is called.
     */
    public StandInAds.Ad ad;

    public JieUINativeAdViewHolder(View itemView) {
        super(itemView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        topMediaView = itemView.findViewById(R.id.topMediaView);
        bottomMediaView = itemView.findViewById(R.id.bottomMediaView);
    }

    /** Inflates the ad view for parent (not attached). */
    public static JieUINativeAdViewHolder create(ViewGroup parent) {
        return new JieUINativeAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jie_ui_native_ad_item, parent, false));
    }

    /** Shows ad: its title and media colour, with the media hidden. */
    public void bind(StandInAds.Ad ad) {
        this.ad = ad;
        titleTextView.setText(ad.title);
        // Both blocks get the colour now, so moving the media later is only a visibility change.
        topMediaView.setBackgroundColor(ad.mediaColor);
        bottomMediaView.setBackgroundColor(ad.mediaColor);
        // Resetting here means a reused row never keeps the previous ad's media position.
        disableMedia();
    }

    /**
     * Shows the media above the title and removes the lower block from the layout.
     */
    public void enableTopMedia() {
        topMediaView.setVisibility(View.VISIBLE);
        bottomMediaView.setVisibility(View.GONE);
    }

    /** Shows the media below the title. */
    public void enableBottomMedia() {
        topMediaView.setVisibility(View.GONE);
        bottomMediaView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves a text-only ad with no media space above or below the title.
     */
    public void disableMedia() {
        topMediaView.setVisibility(View.GONE);
        bottomMediaView.setVisibility(View.GONE);
    }
}
