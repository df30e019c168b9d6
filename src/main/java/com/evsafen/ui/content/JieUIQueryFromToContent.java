/*
 * Trip query header. initView looks up the text fields, rounds the from and to circles, and routes
 * taps on the circles, the swap arrow and the date and time fields to five abstract hooks.
 * Subclasses implement the hooks and write the chosen places, date and time into the protected
 * fields. The tips line, description and date/time layout get no listener.
 */
package com.evsafen.ui.content;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieResource;

/**
 * A header for choosing a trip: from and to circles with a swap arrow between them, date and time
 * fields, a tips line and a description. Taps go to the click hooks.
 */
public abstract class JieUIQueryFromToContent extends JieUIContent {
    protected TextView tipsTextView;
    protected TextView fromTextView;
    protected TextView toTextView;
    protected View dateTimeLayout;
    protected TextView dateTextView;
    protected TextView timeTextView;
    protected TextView descTextView;

    @Override
    protected int getContentViewSource() {
        return R.layout.jie_ui_query_from_to_content;
    }

    @Override
    protected void initView(View view) {
        // The lookups run after the base setup, so the fields can be used only once initView has
        // returned.
        super.initView(view);
        tipsTextView = view.findViewById(R.id.tipsTextView);
        fromTextView = view.findViewById(R.id.fromTextView);
        toTextView = view.findViewById(R.id.toTextView);
        dateTimeLayout = view.findViewById(R.id.dateTimeLayout);
        dateTextView = view.findViewById(R.id.dateTextView);
        timeTextView = view.findViewById(R.id.timeTextView);
        descTextView = view.findViewById(R.id.descTextView);

        View fromCircle = view.findViewById(R.id.fromCircleLayout);
        View toCircle = view.findViewById(R.id.toCircleLayout);
        // White circles: the radius is half of the 110dp side.
        fromCircle.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(55), Color.WHITE));
        toCircle.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(55), Color.WHITE));

        // Each tap calls its hook. The arrow is looked up inline because no field keeps it.
        fromCircle.setOnClickListener(v -> clickFromCircle());
        toCircle.setOnClickListener(v -> clickToCircle());
        view.findViewById(R.id.arrowImageView).setOnClickListener(v -> clickArrow());
        dateTextView.setOnClickListener(v -> clickDate());
        timeTextView.setOnClickListener(v -> clickTime());
    }

    /** The from circle was tapped. */
    protected abstract void clickFromCircle();

    /** The to circle was tapped. */
    protected abstract void clickToCircle();

    /** The swap arrow was tapped. */
    protected abstract void clickArrow();

    /** The date field was tapped. */
    protected abstract void clickDate();

    /** The time field was tapped. */
    protected abstract void clickTime();
}
