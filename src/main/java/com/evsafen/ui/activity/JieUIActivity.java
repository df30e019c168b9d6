/*
 * Builds the shared screen frame and handles its Toolbar, content areas, floating button and
 * banner ads. createView binds the views, sets up the Toolbar and footer, calls initView through
 * the base class, and only then calls addToolbarMenu. Because of that order, Toolbar items do not
 * exist yet while initView runs. Header and body callbacks wait in queues until their content is
 * added and are then posted to the main thread. A round counter discards banner answers that
 * belong to a request made before the last disable.
 */
package com.evsafen.ui.activity;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.weather.activity.JieWeatherMainActivity;
import com.standin.ads.StandInAds;

import java.util.ArrayList;

/**
 * A screen with a collapsing header (app bar with the Toolbar), a body, a body banner ad, a
 * status footer, a floating action button and a loading overlay. Subclasses fill it in initView
 * and add Toolbar items in addToolbarMenu.
 */
public class JieUIActivity extends JieActivity {
    public AppBarLayout appBarLayout;
    public LinearLayout footerLayout;
    public LinearLayout bodyBannerAdLayout;
    public Toolbar toolbar;
    protected FrameLayout headerContentLayout;
    protected FrameLayout bodyContentLayout;
    protected FloatingActionButton floatingActionButton;
    protected View loadingLayout;
    private JieUIContent headerContent = null;
    private JieUIContent bodyContent = null;
    private final ArrayList<JieCallback> headerCallbacks = new ArrayList<>();
    private final ArrayList<JieCallback> bodyCallbacks = new ArrayList<>();
    /**
     * Uses the main looper, so posted callbacks run on the UI thread after the current work
     * finishes.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Read by liftFloatingActionButton on every layout pass.
     */
    private boolean floatingActionButtonAboveBanner = false;
    /** Body banners requested; bodyBannerAdRound drops the answers that arrive after a disable. */
    private int bodyBannerAdCount = 0;
    /**
     * disableBodyBannerAd increments bodyBannerAdRound. Loads started earlier compare it with the
     * round they captured and drop their ad when the two differ.
     */
    private int bodyBannerAdRound = 0;

    /** Builds the layout, calls initView, then lets the subclass add its Toolbar items. */
    @Override
    protected void createView(JiePassObject params) {
        setContentView(R.layout.jie_ui_activity);
        appBarLayout = findViewById(R.id.appBarLayout);
        toolbar = findViewById(R.id.toolbar);
        headerContentLayout = findViewById(R.id.headerContentLayout);
        bodyContentLayout = findViewById(R.id.bodyContentLayout);
        bodyBannerAdLayout = findViewById(R.id.bodyBannerAdLayout);
        footerLayout = findViewById(R.id.footerLayout);
        floatingActionButton = findViewById(R.id.floatingActionButton);
        loadingLayout = findViewById(R.id.loadingLayout);

        toolbar.setTitle(getTitle());
        // JieWeatherMainActivity gets no back arrow; on every other screen the arrow finishes that
        // screen.
        if (!(this instanceof JieWeatherMainActivity)) {
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(v -> finish());
        }
        toolbar.setOnMenuItemClickListener(item -> {
            // The item id is the index that addToolbarMenu assigned, so subclasses tell items
            // apart by the order they were added.
            clickToolbarMenu(item.getItemId(), String.valueOf(item.getTitle()));
            return true;
        });

        // The footer's value button opens the hotel search with a null location, which means the
        // user's location.
        JieUIStatusFooter footer = new JieUIStatusFooter(this);
        footer.descTextView.setText("全球飯店搜尋引擎讓您輕鬆訂房比價");
        footer.valueTextView.setText("預訂飯店住宿");
        footer.enableValueButton(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                openHotelSiteActivity(null);
            }
        });
        // The listener runs after every layout pass for the life of the screen and is never
        // removed.
        findViewById(R.id.coordinatorLayout).getViewTreeObserver().addOnGlobalLayoutListener(this::liftFloatingActionButton);

        // initView runs here, after every view field is bound, so subclasses can use the toolbar,
        // the footer and the layouts.
        super.createView(params);
        addToolbarMenu();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // toolbar is null until createView has bound it. Before that only the activity title is
        // set, and createView later copies it through getTitle.
        if (toolbar != null) {
            toolbar.setTitle(title);
        }
    }

    public void setSubtitle(String subtitle) {
        toolbar.setSubtitle(subtitle);
    }

    // ---- contents ----

    /** Builds content in the body, then runs the body callbacks. */
    public void addBodyContent(JieUIContent content) {
        content.create(this, bodyContentLayout);
        bodyContent = content;
        // Callbacks registered before this content was added are posted now; the queue is then
        // cleared, so each callback runs once.
        postCallbacks(bodyCallbacks, content);
    }

    /** Builds content in the header, then runs the header callbacks. */
    public void addHeaderContent(JieUIContent content) {
        content.create(this, headerContentLayout);
        headerContent = content;
        postCallbacks(headerCallbacks, content);
    }

    /** Runs cb (posted, with the content as result) once the body content exists. */
    public void addBodyContentCompleteCallback(JieCallback cb) {
        bodyCallbacks.add(cb);
        // When content already exists, a late callback is posted at once instead of waiting in the
        // queue.
        if (bodyContent != null) {
            postCallbacks(bodyCallbacks, bodyContent);
        }
    }

    /** Runs cb (posted, with the content as result) once the header content exists. */
    public void addHeaderContentCompleteCallback(JieCallback cb) {
        headerCallbacks.add(cb);
        if (headerContent != null) {
            postCallbacks(headerCallbacks, headerContent);
        }
    }

    /**
     * Callbacks are posted rather than called, so they run after the caller has returned, for
     * example after addBodyContent. All of them receive the content passed in, which is the latest
     * one added.
     */
    private void postCallbacks(ArrayList<JieCallback> queue, final JieUIContent content) {
        for (final JieCallback cb : queue) {
            handler.post(() -> cb.callComplete(content));
        }
        queue.clear();
    }

    /** Sets the header area's full height in px (the Toolbar included). */
    public void updateHeaderContentHeight(int px) {
        // Example: px 300 with a 56 px Toolbar gives 244. A px smaller than the Toolbar clamps to
        // 0. The Toolbar height is the one declared in its layout params.
        headerContentLayout.getLayoutParams().height = Math.max(0, px - getToolbarHeight());
        headerContentLayout.requestLayout();
    }

    public int getToolbarHeight() {
        return toolbar.getLayoutParams().height;
    }

    /** How many rows of itemHeightDp fit in the body (the screen before the body is laid out). */
    public int getVisibleItemCount(int itemHeightDp) {
        // Before the first layout the body height is 0, so the full screen height is used.
        // Example: 1920 px divided by 180 px rows gives 10, because integer division rounds down.
        int height = bodyContentLayout.getHeight() > 0 ? bodyContentLayout.getHeight() : getResources().getDisplayMetrics().heightPixels;
        return height / EvsaFenTools.dpToPx(itemHeightDp);
    }

    // ---- toolbar menu ----

    /** Hook: add the Toolbar items here with addToolbarMenu(title, icon). */
    protected void addToolbarMenu() {
    }

    /** Appends an action item; its index (the order of adding) is its id. */
    protected void addToolbarMenu(String title, int iconRes) {
        Menu menu = toolbar.getMenu();
        // The id and the order are both the current item count, so the first item added gets 0,
        // the second 1, and so on.
        MenuItem item = menu.add(Menu.NONE, menu.size(), menu.size(), title);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        // Every added icon is tinted white.
        setToolbarMenuIcon(item, getDrawable(iconRes), JieColor.white);
    }

    /** Hook: a Toolbar item was tapped. */
    protected void clickToolbarMenu(int index, String title) {
    }

    protected void updateToolbarMenu(int index, String title, int iconRes) {
        // The id equals the index, so findItem finds the item by its adding order; an unknown
        // index does nothing.
        MenuItem item = toolbar.getMenu().findItem(index);
        if (item != null) {
            item.setTitle(title);
            setToolbarMenuIcon(item, getDrawable(iconRes), JieColor.white);
        }
    }

    /** Tints the icon of item index. */
    public void updateToolbarMenuColor(int index, int color) {
        MenuItem item = toolbar.getMenu().findItem(index);
        // Does nothing when the item has no icon.
        if (item != null && item.getIcon() != null) {
            setToolbarMenuIcon(item, item.getIcon(), color);
        }
    }

    private void setToolbarMenuIcon(MenuItem item, Drawable icon, int color) {
        // mutate gives this item its own drawable state, so the tint does not spread to other
        // users of the same drawable resource.
        icon = icon.mutate();
        icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        item.setIcon(icon);
    }

    // ---- floating action button, loading ----

    /** Shows the floating button; onTap runs on a tap. aboveBanner: a banner sits below, keep above it. */
    public void enableFloatingActionButton(boolean aboveBanner, final JieCallback onTap) {
        // The flag takes effect on the next layout pass, when liftFloatingActionButton reads it.
        floatingActionButtonAboveBanner = aboveBanner;
        floatingActionButton.setVisibility(View.VISIBLE);
        // onTap receives the tapped view as its result.
        floatingActionButton.setOnClickListener(v -> onTap.callComplete(v));
    }

    public void updateFloatingActionButtonColor(int color) {
        floatingActionButton.setBackgroundTintList(ColorStateList.valueOf(color));
    }

    /** Keeps the floating button above the footer (and the banner when asked) on every layout. */
    private void liftFloatingActionButton() {
        // Example: a visible 48 px footer and a visible 100 px banner with aboveBanner set give a
        // lift of 148 and a translationY of -148.
        int lift = footerLayout.getVisibility() == View.VISIBLE ? footerLayout.getHeight() : 0;
        if (floatingActionButtonAboveBanner && bodyBannerAdLayout.getVisibility() == View.VISIBLE) {
            lift += bodyBannerAdLayout.getHeight();
        }
        // The value is set only when it has changed, because this runs on every layout pass.
        if (floatingActionButton.getTranslationY() != -lift) {
            floatingActionButton.setTranslationY(-lift);
        }
    }

    public void showLoading() {
        loadingLayout.setVisibility(View.VISIBLE);
    }

    public void closeLoading() {
        loadingLayout.setVisibility(View.GONE);
    }

    // ---- ads ----

    /** Shows one body banner. */
    public void enableBodyBannerAd() {
        enableBodyBannerAd(1);
    }

    /** Shows count body banners: each is added to bodyBannerAdLayout when its ad arrives. */
    public void enableBodyBannerAd(int count) {
        bodyBannerAdLayout.setVisibility(View.VISIBLE);
        // The round is captured when the request is made; the callback compares it against the
        // current round later.
        final int round = bodyBannerAdRound;
        // bodyBannerAdCount counts the requests already made, so repeat calls only top up.
        // Example: count 2 after an earlier single banner sends one more request, and a smaller
        // count sends none.
        for (; bodyBannerAdCount < count; bodyBannerAdCount++) {
            final JieUINativeAdViewHolder holder = JieUINativeAdViewHolder.create(bodyBannerAdLayout);
            StandInAds.load(getString(R.string.nativeId), ad -> {
                // Answers are dropped after a disable or once the screen is finishing. Banners are
                // added in the order their answers arrive, not the order they were requested.
                if (round == bodyBannerAdRound && !isFinishing()) {
                    holder.bind(ad);
                    bodyBannerAdLayout.addView(holder.itemView);
                    setBodyBannerAdViewHolder(holder);
                }
            });
        }
    }

    /** Removes and hides the body banners. */
    public void disableBodyBannerAd() {
        // The round is bumped before the views are cleared, so every pending load sees a mismatch
        // and adds nothing.
        bodyBannerAdRound++;
        bodyBannerAdCount = 0;
        bodyBannerAdLayout.removeAllViews();
        bodyBannerAdLayout.setVisibility(View.GONE);
    }

    /** Places the banner in the body (the only place here) and returns true. */
    public boolean enableHeaderOrBodyBannerAd() {
        // Always returns true.
        enableBodyBannerAd();
        return true;
    }

    /** Hook: a body banner's ad arrived and is bound to holder. */
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder holder) {
    }

    /** Asks the ad network for a full-screen ad (the stand-in never fills one). */
    public void loadInterstitialAd() {
        String unitId = getString(R.string.interstitialId);
        // Only logs whether a full-screen ad is already loaded; nothing is requested here.
        JiePrint.print("interstitial " + unitId + (StandInAds.isInterstitialLoaded(unitId) ? " loaded" : " not filled"));
    }

    public void showInterstitialAd() {
        showInterstitialAd(null);
    }

    /**
     * Shows a full-screen ad and runs onClosed when it closes. Returns false when none is shown:
     * the stand-in network never fills one, so nothing shows and onClosed never runs.
     */
    public boolean showInterstitialAd(JieCallback onClosed) {
        return StandInAds.isInterstitialLoaded(getString(R.string.interstitialId));
    }
}
