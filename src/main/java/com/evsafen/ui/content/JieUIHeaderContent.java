/*
 * Supplies the header layout and, once initView has run, exposes its icon, title and description
 * views as public fields for callers to fill, while setHeaderBackgroundColor colours the content's
 * whole view.
 */
package com.evsafen.ui.content;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.ui.R;

/**
 * A header content (R.layout.jie_ui_header_content): an icon, a title and a description on a
 * coloured band.
 */
public class JieUIHeaderContent extends JieUIContent {
    public ImageView headerIconImageView;
    public TextView headerTitleTextView;
    public TextView headerDescTextView;

    @Override
    protected int getContentViewSource() {
        return R.layout.jie_ui_header_content;
    }

    @Override
    protected void initView(View view) {
        // Base setup runs before the lookups, so the three fields stay null until initView has
        // returned.
        super.initView(view);
        headerIconImageView = view.findViewById(R.id.headerIconImageView);
        headerTitleTextView = view.findViewById(R.id.headerTitleTextView);
        headerDescTextView = view.findViewById(R.id.headerDescTextView);
    }

    /** Colours the header's band. */
    public void setHeaderBackgroundColor(int color) {
        view.setBackgroundColor(color);
    }
}
