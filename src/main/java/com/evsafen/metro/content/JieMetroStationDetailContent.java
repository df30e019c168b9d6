/*
 * Builds the header of a station's detail screen from stationList, which must hold at least one
 * entry before initView runs. The first entry supplies the header colour, number and name. The
 * line values of all entries are joined for the description. Tapping the icon or title opens the
 * map screen for the first entry.
 */
package com.evsafen.metro.content;

import android.view.View;

import com.evsafen.metro.activity.JieMetroMapActivity;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIHeaderContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;

import java.util.ArrayList;

public class JieMetroStationDetailContent extends JieUIHeaderContent {

    public ArrayList<JieMetroStation> stationList = null;

    @Override
    protected void initView(View view) {
        super.initView(view);
        setHeaderBackgroundColor(JieColor.getColor(stationList.get(0).color));
        headerIconImageView.setImageResource(R.drawable.ic_subway);
        // Every 站 is removed and one is appended, so "南港" and "南港站" both show as "南港站".
        headerTitleTextView.setText(stationList.get(0).number + " " + stationList.get(0).name.replaceAll("站", "") + "站");

        String line = "";

        for (JieMetroStation station : stationList) {
            line = line + station.line + " | ";
        }

        // Cuts the trailing separator: lines A and B give "A | B | ", then "A | B", followed by
        // two newlines.
        line = line.substring(0, line.lastIndexOf(" | "));
        line = line + "\n\n";

        headerDescTextView.setText(line);

        addClickListener(headerIconImageView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                openStationMapActivity();
            }
        });

        addClickListener(headerTitleTextView, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                openStationMapActivity();
            }
        });
    }

    private void openStationMapActivity() {
        openActivity(JieMetroMapActivity.class, stationList.get(0));
    }
}
