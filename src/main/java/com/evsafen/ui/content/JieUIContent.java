/*
 * Represents one content piece of a screen: create stores the host activity, inflates the layout
 * into the given parent, binds the optional placeholder views and then calls initView.
 * openActivity, returnActivity and the placeholder helpers all use fields that create sets, so
 * they only work after create. Layouts without a placeholder leave its views null, and every
 * placeholder method checks defaultLayout first.
 */
package com.evsafen.ui.content;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;

/**
 * A piece of a screen: inflates its layout into a parent of a JieUIActivity and binds it in
 * initView. Layouts that include jie_ui_content get a placeholder ("default layout": an icon, a
 * title and a description that can act as a button), hidden until showDefaultLayout.
 */
public class JieUIContent {
    public JieUIActivity activity;
    public View view;
    /** The placeholder's description; its parent is a LinearLayout. */
    public TextView defaultDescTextView;
    protected View defaultLayout;
    protected ImageView defaultIconImageView;
    protected TextView defaultTitleTextView;

    /**
     * Inflates getContentViewSource() into parent (attached), finds the placeholder, then calls
     * initView.
     */
    public void create(JieUIActivity activity, ViewGroup parent) {
        this.activity = activity;
        // The view is inflated without attaching and then added, so the returned view is the
        // content's own root rather than the parent, and it still gets the parent's layout params.
        view = LayoutInflater.from(activity).inflate(getContentViewSource(), parent, false);
        parent.addView(view);
        // These views are null when the layout has no placeholder, which is why each placeholder
        // method checks defaultLayout before using them.
        defaultLayout = view.findViewById(R.id.defaultLayout);
        defaultIconImageView = view.findViewById(R.id.defaultIconImageView);
        defaultTitleTextView = view.findViewById(R.id.defaultTitleTextView);
        defaultDescTextView = view.findViewById(R.id.defaultDescTextView);
        initView(view);
    }

    /** The layout to inflate. */
    protected int getContentViewSource() {
        return R.layout.jie_ui_content;
    }

    /** Hook: binds the inflated view. */
    protected void initView(View view) {
    }

    /**
     * Hands the call to the host activity; activity is set in create, so this only works after
     * create.
     */
    public void openActivity(Class<?> cls, Object... args) {
        activity.openActivity(cls, args);
    }

    public void returnActivity(Object... values) {
        activity.returnActivity(values);
    }

    /** Runs onClick with the tapped view as the result. */
    public void addClickListener(View view, final JieCallback onClick) {
        // setOnClickListener replaces any earlier listener on the view; onClick receives the
        // tapped view as its result.
        view.setOnClickListener(v -> onClick.callComplete(v));
    }

    /** Sets the placeholder's icon, title and description. */
    public void updateDefaultLayout(int iconRes, String title, String desc) {
        // Only defaultLayout is checked here, so a layout that has it must also have the icon,
        // title and description views.
        if (defaultLayout == null) return;
        defaultIconImageView.setImageResource(iconRes);
        defaultTitleTextView.setText(title);
        defaultDescTextView.setText(desc);
    }

    public void showDefaultLayout() {
        if (defaultLayout != null) defaultLayout.setVisibility(View.VISIBLE);
    }

    public void hideDefaultLayout() {
        if (defaultLayout != null) defaultLayout.setVisibility(View.GONE);
    }

    /** Turns the placeholder's description into a button that runs onTap. */
    public void enableDefaultLayoutDescButton(JieCallback onTap) {
        if (defaultLayout == null) return;
        // The styling is applied again on each call, and the new listener replaces the previous
        // one.
        styleDescButton();
        addClickListener(defaultDescTextView, onTap);
    }

    /**
     * Shows the placeholder as an error: the error icon, message as title and buttonText as a
     * button (its action is set by enableDefaultLayoutDescButton).
     */
    public void showErrorDefaultLayout(String message, String buttonText) {
        updateDefaultLayout(R.drawable.ic_error, message, buttonText);
        styleDescButton();
        // The description is styled as a button, but it has a click action only if
        // enableDefaultLayoutDescButton has been called.
        showDefaultLayout();
    }

    private void styleDescButton() {
        if (defaultLayout == null) return;
        // The description gets 16 dp of horizontal and 10 dp of vertical padding.
        int horizontalPadding = EvsaFenTools.dpToPx(16);
        int verticalPadding = EvsaFenTools.dpToPx(10);
        defaultDescTextView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // The background is the accent colour with a 21 dp corner radius, behind white text.
        defaultDescTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(21), JieColor.accent));
        defaultDescTextView.setTextColor(JieColor.white);
    }
}
