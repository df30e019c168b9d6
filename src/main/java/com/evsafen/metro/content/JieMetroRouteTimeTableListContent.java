/*
 * Lists train departures between two stations and lets the user open either end station's detail
 * screen. route.data holds timetable rows separated by "#". Each row is a comma list of train
 * type, departure time, arrival time and an "HH:mm" duration. update keeps the rows that pass a
 * compareDate check against time, which must be set beforehand. Each row shows its departure and
 * arrival, the duration in hours and minutes, and the train type, coloured purple for 直達車 trains.
 */
package com.evsafen.metro.content;

import android.view.View;

import com.evsafen.metro.activity.JieMetroStationDetailActivity;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieMetroRouteTimeTableListContent extends JieUIListContent {

    public JieMetroRoute route = null;
    /**
     * The query time in "HH:mm" form; it is parsed with the same pattern as each departure.
     */
    public String time = null;

    @Override
    protected void initView(View view) {
        super.initView(view);
        updateDefaultLayout(R.drawable.ic_search, "正在查詢時刻表中", "請稍候");
        showDefaultLayout();
    }

    public void update() {
        // An empty data string means no trains: the search placeholder changes to a no-trains
        // message and the activity's body banner is enabled with 1.
        if (!route.data.equals("")) {
            hideDefaultLayout();

            ArrayList<String> dataList = new ArrayList<>();

            for (String timetable : route.data.split("#")) {
                String departure = timetable.split(",")[1];
                String currentTime = JieDateTools.getStringFromDate(JieDateTools.getDateFromString(time, "HH:mm"));
                String departureTime = JieDateTools.getStringFromDate(JieDateTools.getDateFromString(departure, "HH:mm"));

                // Both times are parsed as "HH:mm", reformatted by getStringFromDate and compared
                // with the "yyyy/MM/dd HH:mm" pattern; a result of 0 or more keeps the row.
                int result = JieDateTools.compareDate(departureTime, currentTime, "yyyy/MM/dd HH:mm");
                if (result > -1) {
                    dataList.add(timetable);
                }
            }

            updateAllItems(dataList);

            if (JieRandomTools.getHalfProbability()) {
                activity.enableHeaderOrBodyBannerAd();
            }
            else {
                insertRepeatAdItem();
            }
            refreshAllItems();
        }
        else {
            updateDefaultLayout(R.drawable.ic_info, "查無班次", "請更換查詢時間");
            activity.enableBodyBannerAd(1);
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        String timetable = getItem(position).toString();
        String[] tables = timetable.split(",");
        holder.iconImageView.setImageResource(R.drawable.ic_subway);

        if (tables[0].equals("直達車")) {
            holder.iconImageView.setColorFilter(JieColor.purple);
            holder.setValueTextViewBackgroundColor(JieColor.purple);
        }
        else {
            holder.iconImageView.setColorFilter(JieColor.blueDark);
            holder.setValueTextViewBackgroundColor(JieColor.blueDark);
        }
        holder.titleTextView.setText(tables[1] + "發車 → " + tables[2] + "抵達");

        // For example, "01:25" becomes "01小時25分", while "00:40" drops the zero hours below and
        // becomes "40分".
        String duration = tables[3];
        String timeText = duration.replaceAll(":", "小時") + "分";

        String[] timeList = duration.split(":");

        if (timeList[0].equals("00")) {
            timeText = timeList[1] + "分";
        }

        holder.descTextView.setText("行車時間：" + timeText);
        holder.valueTextView.setText(tables[0]);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        // Each option reads "sid name", and its index in this array is the which value handled
        // below.
        final String[] stations = {route.fromStationSid + " " + route.fromStationName, route.toStationSid + " " + route.toStationName};

        JieAlert.showItems("車站資訊", stations, new JieCallback() {
            @Override
            public void onComplete(Object object, JiePassObject passObject) {
                int which = activity.getInt(object);

                if (which == 0) {
                    openStationDetailActivity(route.fromStationSid, route.fromStationNumber, route.fromStationName);
                }
                else if (which == 1) {
                    openStationDetailActivity(route.toStationSid, route.toStationNumber, route.toStationName);
                }
                else {
                    activity.showInterstitialAd();
                }
            }
        });
    }

    private void openStationDetailActivity(String sid, String number, String station) {
        ArrayList<JieMetroStation> list = JieMetroStationDAO.getStationListByParams(sid, number, station);

        if (list.size() > 0) {
            openActivity(JieMetroStationDetailActivity.class, list);
        }
    }
}
