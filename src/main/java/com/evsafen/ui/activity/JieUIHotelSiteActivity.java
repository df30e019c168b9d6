/*
 * Shows the hotel search map for one location in an embedded web content. The footer is hidden,
 * and the subtitle names the location.
 */
package com.evsafen.ui.activity;

import android.view.View;

import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * 預訂飯店住宿: a map search for hotels around slot 0's JieLocation (the user's location when
 * absent), shown in a web content.
 */
public class JieUIHotelSiteActivity extends JieUIActivity {

    @Override
    protected void initView(JiePassObject params) {
        super.initView(params);
        // When slot 0 is absent or holds anything other than a JieLocation, the user's location is
        // used.
        JieLocation location = params.getObject(0) instanceof JieLocation
                ? (JieLocation) params.getObject(0) : JieLocationTools.userLocation;
        setTitle("預訂飯店住宿");
        setSubtitle(location.name);
        // This screen is the hotel search, so the footer's hotel button is not needed here.
        footerLayout.setVisibility(View.GONE);
        JieUIWebContent webContent = new JieUIWebContent();
        // The content is added before loadUrl, so its views are already built by create when the
        // URL is loaded.
        addBodyContent(webContent);
        // The map centre is the raw coordinates at zoom 15, for example "@22.6,120.3,15z".
        webContent.loadUrl("https://www.google.com/maps/search/hotels/@" + location.lat + "," + location.lng + ",15z");
    }
}
