/*
 * Shows the list of metro city systems to pick from, titled by the mode passed in, and hands both
 * the mode and the city array to a JieMetroCityListContent added as the body.
 */
package com.evsafen.metro.activity;

import com.evsafen.metro.content.JieMetroCityListContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;

/**
 * 進入捷運城市列表 Activity
 */
public class JieMetroCityActivity extends JieUIActivity {
    /**
     * 捷運城市列表 Content
     */
    private JieMetroCityListContent cityListContent = null;

    /**
     * @param params JiePassObject([mode, String[] cityArray])
     */
    @Override
    protected void initView(JiePassObject params) {
        super.initView(params);

        // The whole view is built only when the check on parameter 0 passes; otherwise no title,
        // subtitle or body content is set.
        if (checkPassObjectNotNull(params.getObject(0))) {
            final int mode = params.getInt(0);

            // Only modes 0 to 3 set a title; any other mode still builds the list but keeps the
            // inherited title. The main menu's floating button opens this with mode 0, giving
            // "搭乘查詢".
            switch (mode) {
                case 0:
                    setTitle("搭乘查詢");
                    break;
                case 1:
                    setTitle("捷運路網圖");
                    break;
                case 2:
                    setTitle("捷運地圖");
                    break;
                case 3:
                    setTitle("捷運車站查詢");
                    break;
            }

            setSubtitle("請選擇城市捷運系統");

            cityListContent = new JieMetroCityListContent();
            // Parameter 1 must be a String[]; any other type throws a ClassCastException here.
            cityListContent.cityArray = (String[]) params.getObject(1);
            cityListContent.mode = mode;

            addBodyContent(cityListContent);
        }
    }
}
