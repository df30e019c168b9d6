/*
 * Lists recent route queries from JieMetroQueryDAO.getQueryList, or shows a placeholder when there
 * are none. Tapping a row copies its stations into the form held by the hosting
 * JieMetroQueryRouteActivity, refreshes that form, and runs the activity's query. This content
 * therefore works only when its activity is a JieMetroQueryRouteActivity.
 */
package com.evsafen.metro.content;

import android.view.View;

import com.evsafen.metro.activity.JieMetroQueryRouteActivity;
import com.evsafen.metro.data.JieMetroQueryDAO;
import com.evsafen.metro.vo.JieMetroQuery;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

/**
 * 顯示查詢清單內容
 */
public class JieMetroQueryRouteListContent extends JieUIListContent {

    @Override
    protected void initView(View view) {
        super.initView(view);
        update();
    }

    /**
     * The list is re-read on each call, so callers can invoke update after a query is saved to
     * show the new entry.
     */
    public void update() {
        ArrayList<JieMetroQuery> queryList = JieMetroQueryDAO.getQueryList();
        if (queryList.size() == 0) {
            updateDefaultLayout(R.drawable.ic_update, "最近查詢", "目前沒有查詢記錄");
            showDefaultLayout();
        } else {
            hideDefaultLayout();
            updateAllItems(queryList);
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieMetroQuery query = (JieMetroQuery) getItem(position);
        holder.iconImageView.setImageResource(R.drawable.ic_update);
        holder.iconImageView.setColorFilter(JieColor.gray);
        // The row reads "number name → number name", built from the stored fields rather than from
        // station objects.
        holder.titleTextView.setText(query.fromStationNumber + " " + query.fromStationName + " → " + query.toStationNumber + " " + query.toStationName);
        holder.descTextView.setText("最近查詢記錄");
        holder.valueTextView.setVisibility(View.GONE);
        holder.arrowImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieMetroQuery query = (JieMetroQuery) getItem(position);

        // The cast requires the host to be a JieMetroQueryRouteActivity; any other host throws
        // ClassCastException on tap.
        final JieMetroQueryRouteActivity jieMetroQueryRouteActivity = (JieMetroQueryRouteActivity) activity;

        JieMetroQueryRouteContent jieMetroQueryRouteContent = jieMetroQueryRouteActivity.queryRouteContent;
        jieMetroQueryRouteContent.fromStation = query.getFromStation();
        jieMetroQueryRouteContent.toStation = query.getToStation();
        // The form is refreshed before doQuery so it shows the chosen stations before the query
        // runs on them.
        jieMetroQueryRouteContent.update();

        jieMetroQueryRouteActivity.doQuery();
    }
}
