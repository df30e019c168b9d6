/*
 * Builds a two-text status bar in the activity's footer area and lets its right-hand value switch
 * between plain text and a tappable accent-coloured pill. The constructor clears footerLayout,
 * inflates the footer into it and records the value's starting text colour. enableValueButton
 * restyles the value and sets its listener, and disableValueButton undoes every one of those
 * changes, restoring the recorded colour.
 */
package com.evsafen.ui.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;

/**
 * A status footer: a text on the left and a value on the right that can act as a button.
 * Constructing it replaces the content of the activity's footerLayout.
 */
public class JieUIStatusFooter {
    protected JieUIActivity activity;
    public TextView descTextView;
    public TextView valueTextView;
    /** True while the value acts as a button. */
    protected boolean enableValueButton = false;
    private final int valueTextColor;

    public JieUIStatusFooter(JieUIActivity activity) {
        this.activity = activity;
        // Clearing first means a new footer replaces the previous one instead of stacking below
        // it.
        activity.footerLayout.removeAllViews();
        View view = LayoutInflater.from(activity).inflate(R.layout.jie_ui_status_footer, activity.footerLayout, false);
        activity.footerLayout.addView(view);
        descTextView = view.findViewById(R.id.descTextView);
        valueTextView = view.findViewById(R.id.valueTextView);
        // Captured before any restyling, since enableValueButton overwrites the colour with white.
        valueTextColor = valueTextView.getCurrentTextColor();
    }

    /** Makes the value a button that runs onTap (with the value view as result). */
    public void enableValueButton(final JieCallback onTap) {
        enableValueButton = true;
        // Corner radius of 14 dp, converted to pixels for the screen density.
        valueTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(14), JieColor.accent));
        valueTextView.setTextColor(JieColor.white);
        // onTap is captured by the listener and receives the tapped view.
        valueTextView.setOnClickListener(v -> onTap.callComplete(v));
    }

    /** Turns the value back into plain text. */
    public void disableValueButton() {
        enableValueButton = false;
        valueTextView.setOnClickListener(null);
        // Removing the listener does not undo the clickable state that setting it turned on, so
        // that state is cleared here as well.
        valueTextView.setClickable(false);
        valueTextView.setBackground(null);
        valueTextView.setTextColor(valueTextColor);
    }
}
