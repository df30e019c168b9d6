/*
 * Shows one metro route's travel time and three labelled fares, using text views from the
 * jie_metro_layout_route layout. initView binds the views once. A caller then sets route and calls
 * update, which copies the time and labels as they are and passes each fare, converted by
 * activity.getInt, to a new JieTextCounter.
 */
package com.evsafen.metro.content;

import android.view.View;
import android.widget.TextView;

import com.evsafen.metro.R;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.ui.content.JieUIContent;
import com.evsafen.ui.util.JieTextCounter;

public class JieMetroRouteContent extends JieUIContent {

    private TextView timeTextView = null;
    private TextView priceALabelTextView = null;
    private TextView priceBLabelTextView = null;
    private TextView priceCLabelTextView = null;
    private TextView priceATextView = null;
    private TextView priceBTextView = null;
    private TextView priceCTextView = null;

    public JieMetroRoute route = null;

    @Override
    protected int getContentViewSource() {
        return R.layout.jie_metro_layout_route;
    }

    @Override
    protected void initView(View view) {
        timeTextView = view.findViewById(R.id.timeTextView);
        priceALabelTextView = view.findViewById(R.id.priceALabelTextView);
        priceBLabelTextView = view.findViewById(R.id.priceBLabelTextView);
        priceCLabelTextView = view.findViewById(R.id.priceCLabelTextView);
        priceATextView = view.findViewById(R.id.priceATextView);
        priceBTextView = view.findViewById(R.id.priceBTextView);
        priceCTextView = view.findViewById(R.id.priceCTextView);
    }

    /**
     * Requires route to be set and initView to have run first; until then route and every view
     * field are null.
     */
    public void update() {
        timeTextView.setText(route.time);
        priceALabelTextView.setText(route.priceALabel);
        priceBLabelTextView.setText(route.priceBLabel);
        priceCLabelTextView.setText(route.priceCLabel);

        countPriceText(priceATextView, activity.getInt(route.priceA));
        countPriceText(priceBTextView, activity.getInt(route.priceB));
        countPriceText(priceCTextView, activity.getInt(route.priceC));
    }

    /**
     * Creates a fresh counter for each call and passes "" and the 元 currency sign as its last two
     * arguments.
     */
    private void countPriceText(TextView textView, int price) {
        new JieTextCounter().count(textView, price, "", "元");
    }
}
