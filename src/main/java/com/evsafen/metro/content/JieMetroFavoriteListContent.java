/*
 * Manages a reorderable list of favorite routes, each stored as a pair of from and to stations,
 * backed by the public favoriteList. That list is kept in step with the list items and with
 * JieMetroFavoriteDAO on removal and on drag swaps. In normal mode, a tap resolves both stations
 * and opens the route screen. In delete mode, a tap asks for confirmation and may show an
 * interstitial ad before removing the favorite. An empty list shows a default layout whose button
 * leads to a city picker or a route query. favoriteList must be set before initView, because
 * update reads it right away.
 */
package com.evsafen.metro.content;

import android.view.View;
import android.widget.LinearLayout;

import com.evsafen.metro.activity.JieMetroCityActivity;
import com.evsafen.metro.activity.JieMetroQueryRouteActivity;
import com.evsafen.metro.activity.JieMetroRouteActivity;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroFavoriteDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroFavorite;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIListContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUIListItemViewHolder;

import java.util.ArrayList;

public class JieMetroFavoriteListContent extends JieUIListContent {
   public boolean isDeleteMode = false;
   public ArrayList<JieMetroFavorite> favoriteList = null;

   @Override
   protected void initView(View view)
   {
      super.initView(view);
      // Drag reordering is handled by swapItemViewHolder below.
      this.enableLongPressDrag(true);
      this.update();
   }

   public void update()
   {
      // This is also reached when leaving delete mode, which rebuilds the items and the ad
      // placement.
      updateAllItems(favoriteList);
      checkDefault();
   }

   protected void checkDefault()
   {
      // An empty list clears every item, including any ad item, and switches to the default
      // layout.
      if(favoriteList.size() == 0)
      {
         removeAllItems();
         // Restyles the default text view as a 92 × 42 dp pill. The 21 dp corner radius is half
         // the height, which gives fully rounded ends.
         LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)defaultDescTextView.getLayoutParams();
         lp.width = EvsaFenTools.dpToPx(92);
         lp.height = EvsaFenTools.dpToPx(42);
         lp.setMargins(0, EvsaFenTools.dpToPx(20), 0, 0);
         defaultDescTextView.setLayoutParams(lp);
         defaultDescTextView.setBackground(JieResource.getRadiusDrawable(EvsaFenTools.dpToPx(21), JieColor.accent));
         defaultDescTextView.setTextColor(JieColor.white);
         addClickListener(defaultDescTextView, new JieCallback() {
            @Override
            public void onComplete(Object view, JiePassObject passObject) {
               // With currentCity equal to "Taiwan", it opens the city list with 0 and all seven
               // city keys. Otherwise it opens the route query for the current city. Either way,
               // this activity then finishes.
               if(JieMetroCityDAO.currentCity.equals("Taiwan")) openActivity(JieMetroCityActivity.class, 0, new String[]{
                  "Taipei",
                  "Taoyuan",
                  "Taichung",
                  "Kaohsiung",
                  "LightKaohsiung",
                  "NewTaipeiDanhai",
                  "NewTaipeiAnkeng",
               });
               else openActivity(JieMetroQueryRouteActivity.class);
               activity.finish();
            }
         });
         updateDefaultLayout(R.drawable.ic_favorite, "目前沒有最愛路線", "按此查詢");
         showDefaultLayout();
         // In the empty state, the banner is enabled with argument 1 and the footer is hidden.
         activity.enableBodyBannerAd(1);
         activity.footerLayout.setVisibility(View.GONE);
      }
      else
      {
         hideDefaultLayout();
         setUpAdItem();
      }
   }

   // Long lists show the banner ad; short lists get an ad item inside the list instead.
   private void setUpAdItem()
   {
      // Delete mode adds no ad item and leaves the banner as it is.
      if(!isDeleteMode && favoriteList.size() > 0)
      {
         // If getVisibleItemCount(80) returns 8, then 7 or more favorites keep the banner (enabled
         // only when not already visible). Six or fewer drop the banner and place an ad item in
         // the list instead.
         if(favoriteList.size() >= activity.getVisibleItemCount(80) - 1)
         {
            if(activity.bodyBannerAdLayout.getVisibility() != View.VISIBLE) activity.enableBodyBannerAd();
         }
         else
         {
            activity.disableBodyBannerAd();
            addAdItem();
         }
      }
   }

   @Override
   protected void setItemViewHolder(final JieUIListItemViewHolder holder, final int index)
   {
      final JieMetroFavorite favorite = (JieMetroFavorite)getItem(index);
      // The title reads as "number name → number name" for the from and to stations.
      holder.titleTextView.setText(favorite.fromStationNumber + " " + favorite.fromStationName + " → " + favorite.toStationNumber + " " + favorite.toStationName);
      holder.iconImageView.setImageResource(R.drawable.ic_subway);
      holder.iconImageView.setColorFilter(JieMetroCityDAO.getCityColor(favorite.city));
      holder.setValueTextViewBackgroundColor(JieMetroCityDAO.getCityColor(favorite.city));
      // A city not listed here leaves the description and value texts unset by this method.
      switch(favorite.city)
      {
         case "Taipei":
            holder.descTextView.setText("台北捷運");
            holder.valueTextView.setText("路線查詢");
            break;
         case "NewTaipeiDanhai":
            holder.descTextView.setText("淡海輕軌");
            holder.valueTextView.setText("路線查詢");
            break;
         case "NewTaipeiAnkeng":
            holder.descTextView.setText("安坑輕軌");
            holder.valueTextView.setText("路線查詢");
            break;
         case "Taoyuan":
            holder.descTextView.setText("桃園捷運");
            holder.valueTextView.setText("時刻查詢");
            break;
         case "Taichung":
            holder.descTextView.setText("台中捷運");
            holder.valueTextView.setText("路線查詢");
            break;
         case "Kaohsiung":
            holder.descTextView.setText("高雄捷運");
            holder.valueTextView.setText("路線查詢");
            break;
         case "LightKaohsiung":
            holder.descTextView.setText("高雄輕軌");
            holder.valueTextView.setText("路線查詢");
            break;
      }
      // Delete mode overrides the icon, colors and label after the city styling above.
      if(isDeleteMode)
      {
         holder.iconImageView.setImageResource(R.drawable.ic_cancel);
         holder.iconImageView.setColorFilter(JieColor.red);
         holder.valueTextView.setText("取消路線");
         holder.setValueTextViewBackgroundColor(JieColor.red);
      }
   }

   @Override
   protected void clickItemViewHolder(final JieUIListItemViewHolder holder, final int index)
   {
      final JieMetroFavorite favorite = (JieMetroFavorite)getItem(index);
      if(isDeleteMode)
      {
         // The index travels into the confirmation callback through JieCallback(index) and is read
         // back as the pass object's first entry.
         JieTips.show("『" + favorite.fromStationName+" → "+favorite.toStationName+"』\n確定要取消最愛路線嗎?", "取消最愛路線", JieColor.red, new JieCallback(index) {
            @Override
            public void onComplete(Object view, JiePassObject passObject) {
               final int index = (int)passObject.getObject(0);
               // When showInterstitialAd returns false, the favorite is cancelled immediately.
               // Otherwise cancellation is left to the callback handed to the ad.
               if(!activity.showInterstitialAd(new JieCallback(index) {
                  @Override
                  public void onComplete(Object view, JiePassObject passObject) {
                     cancelFavorite(favorite, (int)passObject.getObject(0));
                  }
               })) cancelFavorite(favorite, index);
            }
         });
      }
      else
      {
         // Takes the first station matching the stored sid, number, name and city, so at least one
         // match must exist.
         JieMetroStation from = JieMetroStationDAO.getStationListByParamsAndCity(favorite.fromStationSid, favorite.fromStationNumber, favorite.fromStationName, favorite.city).get(0);
         JieMetroStation to = JieMetroStationDAO.getStationListByParamsAndCity(favorite.toStationSid, favorite.toStationNumber, favorite.toStationName, favorite.city).get(0);
         JieMetroCityDAO.currentCity = favorite.city;
         openActivity(JieMetroRouteActivity.class, from, to);
      }
   }

   private void cancelFavorite(final JieMetroFavorite favorite, final int index)
   {
      // The same index is used for favoriteList and for the list items, so both must be in the
      // same order. The DAO removal comes after the in-memory removals.
      favoriteList.remove(index);
      removeItem(index);
      JieMetroFavoriteDAO.remove(favorite);
      refreshAllItems();
      JieTips.show("已取消最愛路線『" + favorite.fromStationName + " → " + favorite.toStationName + "』", JieColor.orange);
      checkDefault();
      // Once no items remain, toolbar menu 1 is turned back to white.
      if(getItemListSize() == 0) activity.updateToolbarMenuColor(1, JieColor.white);
   }

   public void enableDeleteMode(final boolean enabled)
   {
      isDeleteMode = enabled;
      refreshAllItems();
      // Entering delete mode only redraws the rows. Leaving it calls update, which also restores
      // the ad placement.
      if(!isDeleteMode) update();
   }

   @Override
   protected void swapItemViewHolder(final JieUIListItemViewHolder fromHolder, final JieUIListItemViewHolder toHolder, final int fromIndex, final int toIndex)
   {
      super.swapItemViewHolder(fromHolder, toHolder, fromIndex, toIndex);
      // The swap uses the same indices on the DAO and on favoriteList, keeping storage, the
      // backing list and the items in one order.
      JieMetroFavoriteDAO.swap(fromIndex, toIndex);
      JieArrayListTools.swap(favoriteList, fromIndex, toIndex);
   }

}
