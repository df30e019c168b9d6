/*
 * Shows a pick list of either upcoming dates or half-hour times and returns the tapped entry to
 * the calling activity. currentSelectorMode and currentSelected must be set before initView runs.
 * initView builds the list from the mode, then scrolls the entry equal to currentSelected to the
 * centre. Any mode other than 2 or 3 gives an empty list.
 */
package com.evsafen.metro.content;

import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieTextViewTools;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieMetroSelectorListContent extends JieUIListContent {

    public int currentSelectorMode = -1;
    public String currentSelected = null;

    @Override
    protected void initView(View view) {
        super.initView(view);

        ArrayList<String> list = new ArrayList<>();

        // Mode 2 selects a date, mode 3 selects a time
        if (currentSelectorMode == 2) {
            // Sixty dates, for day offsets 0 through 59 from today, in "yyyy/MM/dd".
            for (int i = 0; i < 60; i++) {
                list.add(JieDateTools.getDateFromToday(i, "yyyy/MM/dd"));
            }
        }
        else if (currentSelectorMode == 3) {
            // Hours 5 to 24, each with :00 and :30, give 40 entries from "05:00" to "24:30"; hours
            // under 10 are zero-padded, so 7 becomes "07:00".
            for (int i = 5; i <= 24; i++) {
                if (i < 10) {
                    list.add("0" + i + ":00");
                    list.add("0" + i + ":30");
                }
                else {
                    list.add(i + ":00");
                    list.add(i + ":30");
                }
            }
        }

        addAllItems(list);

        int index = JieArrayListTools.getObjectIndex(currentSelected, list);

        // -1 means currentSelected is not in the list, and then no scroll happens.
        if (index != -1) {
            scrollToCenter(index, true);
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        String mode = "";

        if (currentSelectorMode == 2) {
            holder.iconImageView.setImageResource(R.drawable.ic_date);
            mode = "日期";
        }
        else if (currentSelectorMode == 3) {
            holder.iconImageView.setImageResource(R.drawable.ic_time);
            mode = "時間";
        }

        String str = getItem(position).toString();
        holder.titleTextView.setText(str);

        // Both branches set the icon tint, weight, text colour and tag, so no earlier styling
        // stays on the holder.
        if (str.equals(currentSelected)) {
            holder.iconImageView.setColorFilter(JieColor.orange);
            JieTextViewTools.setBold(holder.titleTextView);
            holder.titleTextView.setTextColor(JieColor.orange);
            holder.setValueTextViewBackgroundColor(JieColor.orange);
            holder.valueTextView.setText("目前" + mode);
        }
        else {
            holder.iconImageView.setColorFilter(JieColor.cyan);
            JieTextViewTools.setBold(holder.titleTextView, false);
            holder.titleTextView.setTextColor(JieColor.grayDark);
            holder.setValueTextViewBackgroundColor(JieColor.cyan);
            holder.valueTextView.setText("選擇" + mode);
        }

        holder.descTextView.setVisibility(View.GONE);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        // Passes the mode along with the chosen string, so the receiver can tell a date pick from
        // a time pick.
        returnActivity(currentSelectorMode, getItem(position));
    }
}
