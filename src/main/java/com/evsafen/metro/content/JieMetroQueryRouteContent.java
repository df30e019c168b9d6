/*
 * Holds the route query form: origin and destination stations, a departure date and time, and the
 * selector mode of the picker last opened. Each click handler records its mode in
 * currentSelectorMode (0 origin, 1 destination, 2 date, 3 time) and opens a search or selector
 * screen. initView chooses which controls to show from JieMetroCityDAO.currentCity, fills today's
 * date and the current time, and calls update, which writes the fields to the views only once both
 * stations are set.
 */
package com.evsafen.metro.content;

import android.view.View;
import android.widget.TextView;

import com.evsafen.metro.activity.JieMetroSearchStationActivity;
import com.evsafen.metro.activity.JieMetroSelectorAcitvity;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroQueryDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.content.JieUIQueryFromToContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.util.JieTips;

/**
 * 路線查詢
 */
public class JieMetroQueryRouteContent extends JieUIQueryFromToContent {

    /**
     * -1 means no picker has been opened yet; the click handlers set it to 0 to 3 to match the
     * mode passed to the opened screen.
     */
    public int currentSelectorMode = -1;

    public JieMetroStation fromStation = null;
    public JieMetroStation toStation   = null;

    public String date = "";
    public String time = "";

    @Override
    protected void initView(View view) {
        super.initView(view);

        // 顯示提示說明
        tipsTextView.setText("請選擇出發與到達車站：");

        // Only "Taoyuan" shows the date and time row, because only that line's query uses a
        // departure time. The other listed cities show the note instead, and any unlisted city
        // leaves both views as the layout set them.
        switch (JieMetroCityDAO.currentCity) {
            case "Taipei":
            case "NewTaipeiDanhai":
            case "NewTaipeiAnkeng":
            case "Taichung":
            case "Kaohsiung":
            case "LightKaohsiung":
                // 台北捷運/淡海輕軌/安坑輕軌/高雄捷運/高雄輕軌/台中捷運
                dateTimeLayout.setVisibility(View.GONE);
                descTextView.setVisibility(View.VISIBLE);
                descTextView.setText("所查詢之乘車時間係包含列車實際運行時間及轉乘步行時間，不包含候車時間。");
                break;
            case "Taoyuan":
                // 機場捷運
                dateTimeLayout.setVisibility(View.VISIBLE);
                descTextView.setVisibility(View.GONE);
                break;
        }

        // The date is today, written as for example "2024/05/01" in the yyyy/MM/dd pattern, and it
        // is shown again by update.
        date = JieDateTools.getTodayString("yyyy/MM/dd");
        time = JieMetroQueryDAO.getCurrentTime();

        update();
    }

    public void update() {
        // If either station is null, the views keep their earlier text; date and time are also
        // refreshed only on this path.
        if (fromStation != null && toStation != null) {
            // Names are wrapped every 4 characters so long names fit inside the circle.
            fromTextView.setText(JieStringTools.breakLine(fromStation.name, 4));
            updateTextViewSize(fromTextView, fromStation.name);

            toTextView.setText(JieStringTools.breakLine(toStation.name, 4));
            updateTextViewSize(toTextView, toStation.name);

            dateTextView.setText(date);
            timeTextView.setText(time + " 出發");
        }
    }

    private void updateTextViewSize(TextView textview, String text) {
        // The font shrinks as the name grows: a 2-character name gets 35, a 3-character name 30,
        // and any other length, including 1 or 4 and more, gets 25.
        if (text.length() == 2) {
            JieTextViewTools.setSize(textview, 35);
        } else if (text.length() == 3) {
            JieTextViewTools.setSize(textview, 30);
        } else {
            JieTextViewTools.setSize(textview, 25);
        }
    }

    @Override
    protected void clickFromCircle() {
        currentSelectorMode = 0;
        openActivity(JieMetroSearchStationActivity.class, 0);
    }

    @Override
    protected void clickToCircle() {
        currentSelectorMode = 1;
        openActivity(JieMetroSearchStationActivity.class, 1);
    }

    @Override
    protected void clickArrow() {
        // Swapping with one station still null leaves the views unchanged, because update skips
        // them, but the tip is still shown.
        JieMetroStation tmp = fromStation;
        fromStation = toStation;
        toStation = tmp;

        update();

        JieTips.show("出發車站與到達車站已互換", JieColor.green);
    }

    @Override
    protected void clickDate() {
        currentSelectorMode = 2;
        // The current date is passed so the selector can open on it; the time picker below does
        // the same with time.
        openActivity(JieMetroSelectorAcitvity.class, 2, this.date);
    }

    @Override
    protected void clickTime() {
        currentSelectorMode = 3;
        openActivity(JieMetroSelectorAcitvity.class, 3, this.time);
    }

}
