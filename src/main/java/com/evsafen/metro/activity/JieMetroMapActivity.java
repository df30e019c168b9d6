/*
 * Shows the metro map through a JieMetroMapContent, given an optional station in parameter 0, with
 * a body banner ad; the hotel search always uses the current city's location.
 */
package com.evsafen.metro.activity;

import com.evsafen.metro.content.JieMetroMapContent;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.vo.JieLocation;

/**
 * 捷運地圖 Activity
 */
public class JieMetroMapActivity extends JieUIActivity {
	/**
	 * 捷運地圖 Content
	 */
	private JieMetroMapContent mapContent = null;

	/**
	 * @param params
	 *            JiePassObject([JieMetroStation])
	 */
	@Override
	protected void initView(final JiePassObject params) {
		super.initView(params);

		setTitle("捷運地圖");

		// The subtitle names the city only when the current city differs from the default, as
		// after picking another system.
		if (!JieMetroCityDAO.defaultCity
				.equals(JieMetroCityDAO.currentCity)) {
			setSubtitle(JieMetroCityDAO.getCityLabel(JieMetroCityDAO.currentCity));
		}

		mapContent = new JieMetroMapContent();

		// Without parameter 0 the content's station is left null.
		if (params.contains(0)) {
			mapContent.station = (JieMetroStation) params.getObject(0);
		}

		addBodyContent(mapContent);

		enableBodyBannerAd();
	}

	@Override
	public void openHotelSiteActivity(final JieLocation cityLocation) {
		super.openHotelSiteActivity(JieMetroCityDAO.getCurrentCityLocation());
	}
}
