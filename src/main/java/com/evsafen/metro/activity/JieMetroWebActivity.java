/*
 * Shows a web page described by the JieWeb passed in as the first object. It sets the title and
 * subtitle, adds a web content holding that object, and loads its URL once body content setup
 * reports completion. The banner ad is enabled whether or not a JieWeb arrived.
 */
package com.evsafen.metro.activity;

import com.evsafen.metro.content.JieMetroWebContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;
import com.evsafen.ui.vo.JieWeb;

public class JieMetroWebActivity extends JieUIActivity {
   private JieMetroWebContent webContent = null;
   private JieWeb web = null;

   @Override
   protected void initView(JiePassObject passObject)
   {
      super.initView(passObject);
      web = (JieWeb)passObject.getObject(0);
      if(web != null)
      {
         // A null or empty title or subtitle leaves the current one unchanged.
         if(web.title != null && !web.title.equals("")) setTitle(web.title);
         if(web.subTitle != null && !web.subTitle.equals("")) setSubtitle(web.subTitle);
         webContent = new JieMetroWebContent();
         webContent.web = web;
         addBodyContent(webContent);
         // The URL is loaded from the completion callback instead of right after addBodyContent.
         addBodyContentCompleteCallback(new JieCallback() {
            @Override
            public void onComplete(Object view, JiePassObject passObject) {
               webContent.loadUrl(web.url);
            }
         });
      }
      /*ad*/
      enableBodyBannerAd();
   }

   @Override
   public void openHotelSiteActivity(JieLocation location)
   {
      // Casts web.data, so data must hold a JieLocation or the cast throws ClassCastException.
      super.openHotelSiteActivity((JieLocation)web.data);
   }

}
