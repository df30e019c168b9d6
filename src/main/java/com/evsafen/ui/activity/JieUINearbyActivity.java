/*
 * Lists four map actions for one location: transit route, driving directions, street view and a
 * nearby search. The list is an anonymous JieUIMainListContent whose rows carry their URLs.
 * openMenu sends the tapped row's URL to EvsaFenTools.openURL.
 */
package com.evsafen.ui.activity;

import android.net.Uri;
import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.content.JieUIMainListContent;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;
import com.evsafen.ui.vo.JieMenu;

/**
 * Route planning, navigation, street view and nearby services for slot 0's JieLocation (the
 * user's location when absent). Each row opens its Google Maps URL outside the app.
 */
public class JieUINearbyActivity extends JieUIActivity {

    @Override
    protected void initView(JiePassObject params) {
        super.initView(params);
        // When slot 0 is absent or holds anything other than a JieLocation, the user's location is
        // used.
        final JieLocation location = params.getObject(0) instanceof JieLocation
                ? (JieLocation) params.getObject(0) : JieLocationTools.userLocation;
        setTitle(location.name);
        final String latLng = location.lat + "," + location.lng;
        // A null or empty name falls back to the coordinates, for example "22.6,120.3", both in
        // the row texts and in the search query.
        final String place = location.name == null || location.name.isEmpty() ? latLng : location.name;

        addBodyContent(new JieUIMainListContent() {
            @Override
            protected void initView(View view) {
                super.initView(view);
                // The URL of each row is kept as its data.
                addMenu("url", "路線規劃", "大眾運輸工具搭乘建議路徑與規劃系統", null,
                        "https://www.google.com/maps/dir/?api=1&destination=" + latLng + "&travelmode=transit",
                        R.drawable.ic_route, JieColor.purple);
                addMenu("url", "導航", "開車導航前往" + place, null,
                        "https://www.google.com/maps/dir/?api=1&destination=" + latLng + "&travelmode=driving",
                        R.drawable.ic_directions, JieColor.blue);
                addMenu("url", "街景", "查看" + place + "的街景", null,
                        "https://www.google.com/maps/@?api=1&map_action=pano&viewpoint=" + latLng,
                        R.drawable.ic_place, JieColor.green);
                // Only this URL puts the place text into the query, so only it is encoded; the
                // others use latLng, which holds only digits, a minus sign, dots and a comma.
                addMenu("url", "周邊服務", "搜尋" + place + "周邊的餐廳、商店與服務", null,
                        "https://www.google.com/maps/search/?api=1&query=" + Uri.encode(place),
                        R.drawable.ic_search, JieColor.orange);
            }

            @Override
            public void openMenu(JieMenu menu) {
                // menu.data holds the URL given to addMenu for the tapped row.
                EvsaFenTools.openURL(menu.data);
            }
        });
    }
}
