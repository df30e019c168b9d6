/*
 * Shows the details of a metro station from a list of stations passed in as the first object. The
 * header content gets the whole list, while the body content, floating button, toolbar entries and
 * hotel lookup all use only element 0. Before building anything, the shared static
 * JieMetroCityDAO.currentCity is set to that station's city. Toolbar clicks are matched by label
 * text, so the strings added in addToolbarMenu must equal those tested in clickToolbarMenu.
 */
package com.evsafen.metro.activity;

import com.evsafen.metro.content.JieMetroStationDetailContent;
import com.evsafen.metro.content.JieMetroStationDetailListContent;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.activity.JieUINearbyActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.vo.JieLocation;

import java.util.ArrayList;

public class JieMetroStationDetailActivity extends JieUIActivity {
   private ArrayList<JieMetroStation> stationList = null;
   private JieMetroStationDetailContent stationDetailContent = null;
   private JieMetroStationDetailListContent stationDetailListContent = null;

   @Override
   protected void initView(JiePassObject passObject)
   {
      super.initView(passObject);
      loadInterstitialAd();
      setTitle("車站資訊");
      Object stationListObject = passObject.getObject(0);
      // Nothing is built unless the passed object passes the check. Every use below reads
      // stationList.get(0), so the list is expected to hold at least one station.
      if(checkPassObjectNotNull(stationListObject))
      {
         stationList = (ArrayList<JieMetroStation>)stationListObject;
         // Sets the shared current city before any content is created. Screens opened from here
         // can then read the city this station belongs to.
         JieMetroCityDAO.currentCity = stationList.get(0).city;
         JiePrint.print(stationList.get(0).city);
         // The header is the toolbar height plus 150 dp converted to pixels.
         updateHeaderContentHeight(this.getToolbarHeight() + EvsaFenTools.dpToPx(150));
         stationDetailContent = new JieMetroStationDetailContent();
         stationDetailContent.stationList = this.stationList;
         this.addHeaderContent(stationDetailContent);
         stationDetailListContent = new JieMetroStationDetailListContent();
         stationDetailListContent.station = this.stationList.get(0);
         addBodyContent(stationDetailListContent);
         // The button opens the route query screen with the first station passed as its argument.
         enableFloatingActionButton(false, new JieCallback() {
            @Override
            public void onComplete(Object view, JiePassObject passObject) {
               openActivity(JieMetroQueryRouteActivity.class, stationList.get(0));
            }
         });
         // Tints the button with the line color stored on the first station.
         this.updateFloatingActionButtonColor(JieColor.getColor(stationList.get(0).color));
      }
   }

   @Override
   protected void addToolbarMenu()
   {
      super.addToolbarMenu();
      this.addToolbarMenu("車站地圖", R.drawable.ic_map);
      this.addToolbarMenu("導航/街景與周邊服務", R.drawable.ic_directions);
   }

   @Override
   protected void clickToolbarMenu(int buttonIndex, String text)
   {
      super.clickToolbarMenu(buttonIndex, text);
      // Picks the action by the clicked label. The strings must match the ones given in
      // addToolbarMenu exactly, or the click does nothing beyond the superclass call.
      if(text.equals("車站地圖"))
      {
         openActivity(JieMetroMapActivity.class, stationList.get(0));
      }
      else if(text.equals("導航/街景與周邊服務"))
      {
         openActivity(JieUINearbyActivity.class, JieMetroStationDAO.getStationCityLocation(stationList.get(0)));
      }
   }

   @Override
   public void openHotelSiteActivity(JieLocation location)
   {
      // Ignores the location argument and passes the first station's city location up instead.
      super.openHotelSiteActivity(JieMetroStationDAO.getStationCityLocation(stationList.get(0)));
   }

}
