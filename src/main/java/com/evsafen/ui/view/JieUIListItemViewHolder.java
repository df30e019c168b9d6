/*
 * Caches the child views of one list row so an adapter can fill them without repeated lookups. The
 * constructor looks each view up once by id, so a layout missing an id leaves that field null.
 * setValueTextViewBackgroundColor restyles the tag as a rounded pill in the given colour.
 */
package com.evsafen.ui.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieResource;

/**
 * Holds one list row (R.layout.jie_ui_list_item or a layout with the same ids): icon, title,
 * description, the coloured tag valueTextView, the arrow (hidden by default) and the divider.
 */
public class JieUIListItemViewHolder extends RecyclerView.ViewHolder {
    public ImageView iconImageView;
    public TextView titleTextView;
    public TextView descTextView;
    public TextView valueTextView;
    /**
     * Typed as View rather than ImageView, so any view carrying this id fits.
     */
    public View arrowImageView;
    public View lineLayout;

    public JieUIListItemViewHolder(View itemView) {
        super(itemView);
        iconImageView = itemView.findViewById(R.id.iconImageView);
        titleTextView = itemView.findViewById(R.id.titleTextView);
        descTextView = itemView.findViewById(R.id.descTextView);
        valueTextView = itemView.findViewById(R.id.valueTextView);
        arrowImageView = itemView.findViewById(R.id.arrowImageView);
        lineLayout = itemView.findViewById(R.id.lineLayout);
    }

    /** Gives the tag a rounded background of the colour. */
    public void setValueTextViewBackgroundColor(int color) {
        // The 12 dp radius is converted to pixels for the screen density, so the corners look the
        // same size on every screen.
        valueTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(12), color));
    }
}
