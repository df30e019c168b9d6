/*
 * Shows a list of stations supplied through the public stationList field, drawing each row from
 * one station's number, name, line, color and distance. update binds the list, then checkDefault
 * chooses between the list with ads and an empty-result layout with a banner ad. A click either
 * returns the station to the caller, when currentSelectorMode holds a mode, or opens the station
 * detail screen.
 */
package com.evsafen.metro.content;

import android.view.View;

import com.evsafen.metro.activity.JieMetroStationDetailActivity;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

/**
 * 車站清單頁
 */
public class JieMetroStationListContent extends JieUIListContent {
    //目前模式
    public int currentSelectorMode = -1;
    //車站清單
    public ArrayList<JieMetroStation> stationList = new ArrayList<JieMetroStation>();

    @Override
    protected void initView(View mainView) {
        super.initView(mainView);

        update();
    }

    public void update() {
        // Callers fill stationList and then call update to rebind it and recheck the empty state.
        updateAllItems(stationList);

        checkDefault();
    }

    /**
     * 檢查畫面情況
     */
    protected void checkDefault() {
        //如果有資料
        if (getItemListSize() > 0) {
            // With one station the ad goes at index 1, right after it; with more stations,
            // insertRepeatAdItem places the ads instead.
            hideDefaultLayout();
            activity.disableBodyBannerAd();

            //如果只有一筆資料，在其後插入一則廣告
            if (getItemListSize() == 1)
                insertAdItem(1);
            else
                insertRepeatAdItem();
        } else {
            updateDefaultLayout(R.drawable.ic_search, "查無此車站", "請輸入其他關鍵字");
            showDefaultLayout();
            // The empty screen shows a banner ad in place of list ads.
            activity.enableBodyBannerAd(1);
        }

        refreshAllItems();
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieMetroStation station = (JieMetroStation) getItem(position);

        viewHolder.iconImageView.setImageResource(R.drawable.ic_subway);
        viewHolder.iconImageView.setColorFilter(JieColor.getColor(station.color));

        viewHolder.titleTextView.setText(station.number + " " + station.name);
        viewHolder.descTextView.setText(JieLocationTools.getDistanceAndWalkTimeString(station.distance));

        viewHolder.valueTextView.setText(station.line);
        viewHolder.setValueTextViewBackgroundColor(JieColor.getColor(station.color));
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder viewHolder, int position) {
        JieMetroStation station = (JieMetroStation) getItem(position);

        // A value of -1 means plain browsing. Any other value is handed back, with the chosen
        // station, to the screen that asked for a selection. Otherwise the detail screen gets
        // every station sharing this one's sid, number and name.
        if (currentSelectorMode != -1)
            returnActivity(currentSelectorMode, station);
        else
            openActivity(JieMetroStationDetailActivity.class, JieMetroStationDAO.getStationListByParams(station.sid, station.number, station.name));
    }
}
