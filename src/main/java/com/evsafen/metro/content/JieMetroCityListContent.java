/*
 * Lists metro city keys, each row tinted and labelled through JieMetroCityDAO lookups. The public
 * mode field picks what the rows mean and what a click opens: 0 for route or timetable query, 1
 * for the city's route map URL, 2 for the metro map, 3 for station search. Both mode and cityArray
 * are read during view setup and binding, so the owner must set them before the content is shown.
 * A click stores the city in the shared static JieMetroCityDAO.currentCity before opening the next
 * screen, and that screen receives no city argument.
 */
package com.evsafen.metro.content;

import android.view.View;

import com.evsafen.metro.activity.JieMetroMapActivity;
import com.evsafen.metro.activity.JieMetroQueryRouteActivity;
import com.evsafen.metro.activity.JieMetroSearchStationActivity;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

public class JieMetroCityListContent extends JieUIListContent {
   public String[] cityArray = new String[0];
   public int mode = 0;

   @Override
   protected void initView(View view)
   {
      super.initView(view);
      // Rows are copied from cityArray once, at this point, so the array must be filled in
      // beforehand. One ad item is appended after the cities.
      this.addAllItems(JieArrayListTools.arrayToList(this.cityArray));
      this.addAdItem();
   }

   @Override
   protected void setItemViewHolder(final JieUIListItemViewHolder holder, final int index)
   {
      // Each item is a city key string, for example "Taipei", used for the color and label lookups
      // below.
      String city = this.getItem(index).toString();
      holder.iconImageView.setColorFilter(JieMetroCityDAO.getCityColor(city));
      holder.titleTextView.setText(JieMetroCityDAO.getCityLabel(city));
      // The description stays hidden by default, and only mode 0 makes it visible again.
      holder.descTextView.setVisibility(View.GONE);
      holder.setValueTextViewBackgroundColor(JieMetroCityDAO.getCityColor(city));
      switch(mode)
      {
         case 0:
            holder.iconImageView.setImageResource(R.drawable.ic_subway);
            holder.descTextView.setVisibility(View.VISIBLE);
            // The text depends on the city. Taoyuan offers a timetable query, and the other listed
            // cities offer route queries. Any other key shows an empty description and value.
            switch(city)
            {
               case "Taipei":
               case "NewTaipeiDanhai":
               case "NewTaipeiAnkeng":
               case "Kaohsiung":
               case "LightKaohsiung":
                  holder.descTextView.setText("路線轉乘/票價與行駛時間查詢");
                  holder.valueTextView.setText("路線查詢");
                  break;
               case "Taoyuan":
                  holder.descTextView.setText("時刻表/票價與行駛時間查詢");
                  holder.valueTextView.setText("時刻查詢");
                  break;
               case "Taichung":
                  holder.descTextView.setText("路線票價與行駛時間查詢");
                  holder.valueTextView.setText("路線查詢");
                  break;
               default:
                  holder.descTextView.setText("");
                  holder.valueTextView.setText("");
                  break;
            }
            break;
         // Modes 1 to 3 set only the icon and the value label. A mode outside 0–3 keeps just the
         // shared color and label settings made above.
         case 1:
            // This icon comes from the metro module's R class, while the others come from the UI
            // library's R class.
            holder.iconImageView.setImageResource(com.evsafen.metro.R.drawable.ic_route);
            holder.valueTextView.setText("路網圖");
            break;
         case 2:
            holder.iconImageView.setImageResource(R.drawable.ic_map);
            holder.valueTextView.setText("捷運地圖");
            break;
         case 3:
            holder.iconImageView.setImageResource(R.drawable.ic_place);
            holder.valueTextView.setText("車站查詢");
            break;
      }
   }

   @Override
   protected void clickItemViewHolder(final JieUIListItemViewHolder holder, final int index)
   {
      // The next screen gets no arguments, so the city must be stored here first.
      JieMetroCityDAO.currentCity = this.getItem(index).toString();
      JiePrint.print(JieMetroCityDAO.currentCity);
      switch(mode)
      {
         case 0:
            openActivity(JieMetroQueryRouteActivity.class);
            break;
         case 1:
            // Mode 1 opens the route map web entry's URL instead of starting an activity in this
            // app.
            EvsaFenTools.openURL(JieMetroCityDAO.getCityRouteMapWeb(JieMetroCityDAO.currentCity).url);
            break;
         case 2:
            openActivity(JieMetroMapActivity.class);
            break;
         case 3:
            openActivity(JieMetroSearchStationActivity.class);
            break;
      }
   }

   @Override
   protected void setNativeAdViewHolder(final JieUINativeAdViewHolder holder, final int index)
   {
      super.setNativeAdViewHolder(holder, index);
      // Native ads in this list use the bottom media layout.
      holder.enableBottomMedia();
   }

}
