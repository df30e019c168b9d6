/*
 * Lists the steps of a metro route as a vertical itinerary with connector lines, plus one ad
 * placement. update splits route.data into step strings. Each row splits its step into a station
 * name and an optional instruction, then looks the station up through JieMetroStationDAO. A tap
 * parses the station back out of the row title and opens the station detail screen. dataList is
 * shared with checkLineLayout, which trims the connectors at its first and last entries.
 */
package com.evsafen.metro.content;

import android.view.View;
import android.widget.RelativeLayout;

import com.evsafen.metro.R;
import com.evsafen.metro.activity.JieMetroStationDetailActivity;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroRoute;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieRandomTools;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.view.JieUIDefaultAdViewHolder;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

import java.util.ArrayList;

public class JieMetroRouteListContent extends JieUIListContent {

    public JieMetroRoute route = null;

    private ArrayList<String> dataList = new ArrayList<>();

    @Override
    protected int getItemViewSource() {
        return R.layout.jie_metro_layout_route_list_item;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        updateDefaultLayout(com.evsafen.ui.R.drawable.ic_search, "正在查詢路線中", "請稍候");
        showDefaultLayout();
    }

    public void update() {
        hideDefaultLayout();

        // For example, "A=>B換乘X線=>C" yields three steps: "A", "B換乘X線" and "C".
        dataList = JieArrayListTools.arrayToList(route.data.split("=>"));
        updateAllItems(dataList);

        // Two getHalfProbability draws pick one of three ad placements: a header or body banner
        // from the activity, an ad row inserted at the top, or an ad row appended at the end.
        if (JieRandomTools.getHalfProbability()) {
            if (JieRandomTools.getHalfProbability()) {
                activity.enableHeaderOrBodyBannerAd();
            }
            else {
                insertAdItem(0);
            }
        }
        else {
            addAdItem();
        }
        refreshAllItems();
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        String route = getItem(position).toString();
        String station = null;
        String desc = null;

        holder.iconImageView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(18), JieColor.white, EvsaFenTools.dpToPx(6), JieColor.primary));

        // The keywords are tried in this order, and only the first one found splits the step; a
        // step with none of them is treated as a bare station name and gets no description.
        if (route.contains("換乘")) {
            station = JieStringTools.substringTo(route, "換乘");
            desc = JieStringTools.substringFrom(route, "換乘");
        }
        else if (route.contains("搭乘")) {
            station = JieStringTools.substringTo(route, "搭乘");
            desc = JieStringTools.substringFrom(route, "搭乘");
        }
        else if (route.contains("轉乘")) {
            station = JieStringTools.substringTo(route, "轉乘");
            desc = JieStringTools.substringFrom(route, "轉乘");
        }
        else {
            station = route;
        }

        // Only the route's start and end stations supply a sid and number; stations in between are
        // looked up with these empty strings and the name.
        String sid = "";
        String number = "";

        if (this.route.fromStationName.equals(station)) {
            sid = this.route.fromStationSid;
            number = this.route.fromStationNumber;
        }
        else if (this.route.toStationName.equals(station)) {
            sid = this.route.toStationSid;
            number = this.route.toStationNumber;
        }

        ArrayList<JieMetroStation> list = JieMetroStationDAO.getStationListByParams(sid, number, station);

        if (list.size() > 0) {
            // clickItemViewHolder strips this "number name" format back to the name at the space,
            // so the two formats must change together.
            holder.titleTextView.setText(list.get(0).number + " " + station);
        }
        else {
            holder.titleTextView.setText(station);
            JiePrint.print("找不到：" + station);
        }

        if (desc != null) {
            holder.descTextView.setVisibility(View.VISIBLE);
            holder.descTextView.setText(desc);
        }
        else {
            holder.descTextView.setVisibility(View.GONE);
        }

        holder.valueTextView.setText("車站資訊");
        holder.setValueTextViewBackgroundColor(JieColor.cyan);

        // The station-info tag appears only when the lookup found a station, which matches
        // clickItemViewHolder opening nothing otherwise.
        if (list.size() > 0) {
            holder.valueTextView.setVisibility(View.VISIBLE);
        }
        else {
            holder.valueTextView.setVisibility(View.GONE);
        }

        holder.lineLayout.setVisibility(View.GONE);

        checkLineLayout(holder, position);
    }

    /**
     * Hides the upper connector on the first step and the lower one on the last, so the line runs
     * only between stops. Rows are matched by their content against dataList, not by position.
     */
    private void checkLineLayout(JieUIListItemViewHolder holder, int position) {
        RelativeLayout topLineLayout = holder.itemView.findViewById(R.id.topLineLayout);
        RelativeLayout bottomLineLayout = holder.itemView.findViewById(R.id.bottomLineLayout);

        topLineLayout.setVisibility(View.VISIBLE);
        bottomLineLayout.setVisibility(View.VISIBLE);

        if (getItem(position).equals(dataList.get(0))) {
            topLineLayout.setVisibility(View.INVISIBLE);
        }
        else if (getItem(position).equals(dataList.get(dataList.size() - 1))) {
            bottomLineLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        // The title is either the bare name or "number name"; any text after the space is taken as
        // the name.
        String station = holder.titleTextView.getText().toString();

        if (station.contains(" ")) {
            station = JieStringTools.substringAfterFrom(station, " ");
        }

        String sid = "";
        String number = "";

        if (this.route.fromStationName.equals(station)) {
            sid = this.route.fromStationSid;
            number = this.route.fromStationNumber;
        }
        else if (this.route.toStationName.equals(station)) {
            sid = this.route.toStationSid;
            number = this.route.toStationNumber;
        }

        // Repeats the lookup done when the row was bound; an empty result means the tap does
        // nothing.
        ArrayList<JieMetroStation> list = JieMetroStationDAO.getStationListByParams(sid, number, station);

        if (list.size() > 0) {
            openActivity(JieMetroStationDetailActivity.class, list);
        }
    }

    @Override
    protected void setDefaultAdViewHolder(JieUIDefaultAdViewHolder holder, int position, boolean isExist) {
        super.setDefaultAdViewHolder(holder, position, isExist);

        RelativeLayout topLineLayout = holder.itemView.findViewById(R.id.topLineLayout);
        RelativeLayout bottomLineLayout = holder.itemView.findViewById(R.id.bottomLineLayout);

        // Ad rows sit inside the itinerary, so both connector pieces are hidden on them.
        topLineLayout.setVisibility(View.INVISIBLE);
        bottomLineLayout.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void setNativeAdViewHolder(JieUINativeAdViewHolder holder, int position) {
        super.setNativeAdViewHolder(holder, position);
        // Only a native ad in the final list position calls enableBottomMedia.
        if (position == getItemListSize() - 1) {
            holder.enableBottomMedia();
        }
    }
}
