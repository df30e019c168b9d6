/*
 * Builds a station detail screen as a list of integer row types. It has four fixed rows, then up
 * to three more for the timetable, first/last-train and detail links, each added only when the
 * station's matching URL is non-empty. initView decides which rows exist and where an ad goes.
 * setItemViewHolder turns each row's type into an icon, texts and colors, and clickItemViewHolder
 * maps the same type to a screen or URL. All three read the public station field, so it must be
 * set before initView runs, or the first URL check throws.
 */
package com.evsafen.metro.content;

import android.view.View;

import com.evsafen.metro.activity.JieMetroMapActivity;
import com.evsafen.metro.activity.JieMetroQueryRouteActivity;
import com.evsafen.metro.activity.JieMetroWebActivity;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieLocation;
import com.evsafen.ui.vo.JieWeb;

/**
 * 車站頁
 *
 */
public class JieMetroStationDetailListContent extends JieUIListContent {
    //當前車站
    public JieMetroStation station = null;

    @Override
    protected void initView(View mainView) {
        super.initView(mainView);

        // Rows are stored as plain type codes 0 to 6. Both the binding and click handlers read
        // them back with activity.getInt, so these codes must match the switch cases below.
        addItem(0);
        addItem(1);
        addItem(2);
        addItem(3);
        // An empty string means the station has no such page; a null URL would throw here instead.
        // With all three URLs present the list holds 7 rows before the ad is placed.
        if (!station.timeTableUrl.equals("")) {
            addItem(4);
        }

        if (!station.lastTimeTableUrl.equals("")) {
            addItem(5);
        }

        if (!station.detailUrl.equals("")) {
            addItem(6);
        }

        //一半機率顯示內文橫幅廣告，否則在隨機位置插入廣告
        if (JieRandomTools.getHalfProbability()) {
            activity.enableBodyBannerAd();
        } else {
            // The row count passed as the upper bound already includes the optional rows, so the
            // ad position depends on which URLs the station has; 1 is the lower bound.
            insertAdItem(JieRandomTools.getRandomInt(1, getItemListSize()));
        }

        // Redraws once, after every row and the ad are in place.
        refreshAllItems();
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        int type = activity.getInt(getItem(position));

        // Both views are made visible first because several cases hide one of them. Without this
        // reset, a holder bound earlier to another row type could keep a hidden description or
        // value.
        viewHolder.descTextView.setVisibility(View.VISIBLE);
        viewHolder.valueTextView.setVisibility(View.VISIBLE);

        switch (type) {
            case 0:
                // The icon tint follows the station's line color, the same way the station list
                // tints its rows.
                viewHolder.iconImageView.setColorFilter(JieColor.getColor(station.color));
                viewHolder.iconImageView.setImageResource(R.drawable.ic_subway);
                viewHolder.titleTextView.setText("搭乘查詢");
                viewHolder.descTextView.setText("以" + station.name + "為出發站查詢");

                viewHolder.valueTextView.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.iconImageView.setColorFilter(JieColor.yellowDark);
                viewHolder.iconImageView.setImageResource(R.drawable.ic_place);
                viewHolder.titleTextView.setText("車站地址");
                viewHolder.descTextView.setText(station.address);

                viewHolder.valueTextView.setText("車站地圖");
                viewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
                break;
            case 2:
                viewHolder.iconImageView.setColorFilter(JieColor.greenDark);
                viewHolder.iconImageView.setImageResource(R.drawable.ic_walk);
                viewHolder.titleTextView.setText("距離您" + JieLocationTools.getDistanceString(station.distance));

                // For example, a distance of 8 gets a walk-time description, while 12 hides the
                // description line. The title shows the distance either way.
                if (station.distance <= 10) //距離不超過10時，顯示步行時間
                    viewHolder.descTextView.setText(JieLocationTools.getWalkTimeString(station.distance));
                else
                    viewHolder.descTextView.setVisibility(View.GONE);

                viewHolder.valueTextView.setText("路線規劃");
                viewHolder.setValueTextViewBackgroundColor(JieColor.lightGreen);
                break;
            case 3:
                viewHolder.iconImageView.setColorFilter(JieColor.purple);
                viewHolder.iconImageView.setImageResource(R.drawable.ic_directions);
                viewHolder.titleTextView.setText("導航/街景與周邊服務");
                viewHolder.descTextView.setVisibility(View.GONE);

                viewHolder.valueTextView.setText("查詢服務");
                viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
                break;
            case 4:
                viewHolder.iconImageView.setColorFilter(JieColor.orange);
                viewHolder.iconImageView.setImageResource(R.drawable.ic_time);
                viewHolder.titleTextView.setText("時刻表");
                viewHolder.descTextView.setText("列車時刻表");

                viewHolder.valueTextView.setText("時刻表");
                viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
                break;
            case 5:
                viewHolder.iconImageView.setColorFilter(JieColor.pink);
                viewHolder.iconImageView.setImageResource(R.drawable.ic_subway);
                viewHolder.titleTextView.setText("首末班車");
                viewHolder.descTextView.setText("首/末班車發車時刻表");

                viewHolder.valueTextView.setText("時刻表");
                viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
                break;
            case 6:
                viewHolder.iconImageView.setColorFilter(JieColor.blue);
                viewHolder.iconImageView.setImageResource(R.drawable.ic_info);
                viewHolder.titleTextView.setText("車站資訊");
                viewHolder.descTextView.setText("服務設施/出口位置等資訊");

                viewHolder.valueTextView.setText("詳細資訊");
                viewHolder.setValueTextViewBackgroundColor(JieColor.cyan);
                break;
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        // The city location, not the station, goes to the nearby screen and to the in-app
        // first/last-train page. It is looked up on every click, even for rows that don't use it.
        JieLocation cityLocation = JieMetroStationDAO.getStationCityLocation(station);

        int type = activity.getInt(getItem(position));
        switch (type) {
            case 0:
                openActivity(JieMetroQueryRouteActivity.class, station);
                break;
            case 1:
                openActivity(JieMetroMapActivity.class, station);
                break;
            case 2:
            // The distance row and the navigation row share one action: both open the nearby
            // screen for the station's city location.
            case 3:
                openActivity(JieUINearbyActivity.class, cityLocation);
                break;
            case 4:
                EvsaFenTools.openURL(station.timeTableUrl);
                break;
            case 5:
                // Only when the current city is Taipei is the first/last-train page shown inside
                // the app, titled with the fixed label and subtitled with the city location's
                // name. Other cities open the URL through EvsaFenTools.openURL.
                if (JieMetroCityDAO.currentCity.equals("Taipei"))
                    activity.openActivity(JieMetroWebActivity.class, new JieWeb("首末班車", cityLocation.name, station.lastTimeTableUrl, cityLocation));
                else
                    EvsaFenTools.openURL(station.lastTimeTableUrl);
                break;
            case 6:
                EvsaFenTools.openURL(station.detailUrl);
                break;
        }
    }
}
