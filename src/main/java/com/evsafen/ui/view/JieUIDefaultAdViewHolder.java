/*
 * Placeholder view holder for an ad slot in a RecyclerView; create inflates the loading row, and
 * the holder keeps no views of its own to fill.
 */
package com.evsafen.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsafen.ui.R;

/**
 * An ad row while its ad loads (R.layout.jie_ui_default_ad_item: "廣告載入中", with the hidden
 * connector lines topLineLayout and bottomLineLayout).
 */
public class JieUIDefaultAdViewHolder extends RecyclerView.ViewHolder {

    public JieUIDefaultAdViewHolder(View itemView) {
        super(itemView);
    }

    /** Inflates the row for parent (not attached). */
    public static JieUIDefaultAdViewHolder create(ViewGroup parent) {
        // attachToRoot is false because RecyclerView adds item views itself.
        return new JieUIDefaultAdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.jie_ui_default_ad_item, parent, false));
    }
}
