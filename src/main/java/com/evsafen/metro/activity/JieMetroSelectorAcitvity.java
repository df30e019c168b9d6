/*
 * Picks a departure date or time: slot 0 holds mode 2 for a date or 3 for a time, slot 1 holds the
 * current value, and both are handed to the list content that shows the choices.
 */
package com.evsafen.metro.activity;

import com.evsafen.metro.content.JieMetroSelectorListContent;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.util.JiePassObject;

/**
 * 捷運日期、時間選取器
 */
public class JieMetroSelectorAcitvity extends JieUIActivity {
    private JieMetroSelectorListContent selectorListContent = null;


    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);


        //主要內容
        selectorListContent = new JieMetroSelectorListContent();

        //判斷選擇模式
        selectorListContent.currentSelectorMode = passObject.getInt(0);
        // Other codes set the mode but no title.
        if( selectorListContent.currentSelectorMode == 2){
            setTitle("請選擇出發日期");
        }else if( selectorListContent.currentSelectorMode == 3){
            setTitle("請選擇出發時間");
        }
        // The current value is read as a string and passed to the list content.
        selectorListContent.currentSelected = passObject.getString(1);

        addBodyContent(selectorListContent);

        enableBodyBannerAd(); //主要內容條廣告

    }


}
