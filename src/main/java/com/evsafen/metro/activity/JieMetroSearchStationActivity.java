/*
 * Lists stations and filters them as the user types. It works as a plain search, or, when slot 0
 * holds a mode code, it picks a departure station (0) or an arrival station (1). The mode is
 * stored on the list content. Every text change or submit replaces the content's station list with
 * the query result and refreshes it. A toolbar item lets the user pick a line name, which is put
 * into the search box and submitted. The body banner ad layout depends on whether the current list
 * is empty.
 */
package com.evsafen.metro.activity;

import com.evsafen.metro.R;
import com.evsafen.metro.content.JieMetroStationListContent;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.ui.activity.JieUISearchActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieAlert;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.view.JieUINativeAdViewHolder;

public class JieMetroSearchStationActivity extends JieUISearchActivity {
    private JieMetroStationListContent stationListContent = null;

    @Override
    protected void initView(JiePassObject passObject) {
        super.initView(passObject);
        loadInterstitialAd(); //初始化全螢幕廣告

        searchView.setQueryHint("請輸入路線/編號/站名關鍵字");

        //主要內容
        stationListContent = new JieMetroStationListContent();

        //判斷是否為選擇模式
        if( passObject.getObject(0) != null ){
            // Codes other than 0 or 1 still set the mode but leave the title unset.
            stationListContent.currentSelectorMode = passObject.getInt(0); //車站選擇模式
            if( stationListContent.currentSelectorMode == 0){ setTitle("請選擇出發車站"); }
            else if( stationListContent.currentSelectorMode == 1){ setTitle("請選擇到達車站"); }
        }else{ //搜尋模式
            setTitle("捷運車站查詢");
        }
        if( !JieMetroCityDAO.defaultCity.equals(JieMetroCityDAO.currentCity) ){
            setSubtitle( JieMetroCityDAO.getCityLabel(JieMetroCityDAO.currentCity) );
        }

        //列出所有車站
        stationListContent.stationList = JieMetroStationDAO.getStationList();
        addBodyContent(stationListContent);

    }


    @Override
    protected void onQueryTextChange(String query) { //變更查詢條件
        // Filtering runs on every text change, not only on submit.
        doQuery(query);
    }

    @Override
    protected void onQueryTextSubmit(String query) { //點選查詢
        doQuery(query);
    }


    //查詢
    private void doQuery(String query){
        // The content's list is replaced with a new result rather than filtered in place, then
        // redrawn.
        stationListContent.stationList = JieMetroStationDAO.queryStationList(query);
        stationListContent.update();
    }


    //設定選單
    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();
        addToolbarMenu("捷運路線", R.drawable.ic_route);
    }


    //點選選單
    @Override
    protected void clickToolbarMenu(int index, String label) {
        super.clickToolbarMenu(index, label);

        if( label.equals("捷運路線") ) {
            final String[] stationLineArray = JieArrayListTools.listToStringArray(JieMetroStationDAO.getStationLineList());
            JieAlert.showItems("請選擇捷運路線", stationLineArray, new JieCallback() {
                @Override
                public void onComplete(Object r, JiePassObject passObject) {
                    // An index of -1 only shows an interstitial ad. Any other index puts that line
                    // name in the search box, and passing true also submits it.
                    int index = getInt(r);
                    if( index == -1 ){
                        showInterstitialAd();
                    }else{
                        searchView.setQuery(stationLineArray[index], true);
                    }
                }
            });
        }
    }


    //設定列表條廣告
    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder adViewHolder) {
        super.setBodyBannerAdViewHolder(adViewHolder);

        // With no results the ad shows a large bottom image; otherwise it is text only.
        // stationList must be non-null here.
        if( stationListContent.stationList.size() == 0 ) { //沒有搜尋結果，顯示底部大圖
            adViewHolder.enableBottomMedia();
        } else { //有資料
            adViewHolder.disableMedia(); //關閉圖片，顯示純文字廣告
        }
    }


}
