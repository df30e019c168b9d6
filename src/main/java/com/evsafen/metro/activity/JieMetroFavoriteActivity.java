/*
 * Lists saved favourite routes read from JieMetroFavoriteDAO, with two toolbar menus: one only
 * shows a hint on drag-to-sort, the other toggles a delete mode on the list content. The list is
 * read in initView and read again on every onResume inside the body-content completion callback,
 * then pushed to the content with update(), so changes made on other screens show up on return.
 * Delete mode and the footer are kept opposite: the footer is hidden while deleting and shown
 * again afterwards.
 */
package com.evsafen.metro.activity;

import android.view.View;

import com.evsafen.metro.content.JieMetroFavoriteListContent;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroFavoriteDAO;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieUIActivity;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieTips;
import com.evsafen.ui.view.JieUINativeAdViewHolder;
import com.evsafen.ui.vo.JieLocation;

/**
 * 捷運最愛路線 Activity
 */
public class JieMetroFavoriteActivity extends JieUIActivity {
    /**
     * 捷運最愛路線列表 Content
     */
    private JieMetroFavoriteListContent favoriteListContent = null;

    @Override
    protected void initView(JiePassObject params) {
        super.initView(params);

        setTitle("最愛路線");

        // 捷運最愛路線列表 Content
        favoriteListContent = new JieMetroFavoriteListContent();
        favoriteListContent.favoriteList = JieMetroFavoriteDAO.getFavoriteList();
        addBodyContent(favoriteListContent);
    }

    @Override
    protected void addToolbarMenu() {
        super.addToolbarMenu();

        addToolbarMenu("排序最愛路線", R.drawable.ic_up_down_arrows);
        addToolbarMenu("取消最愛路線", R.drawable.ic_delete);
    }

    @Override
    protected void clickToolbarMenu(int menuIndex, String menuTitle) {
        super.clickToolbarMenu(menuIndex, menuTitle);

        // Menus are matched by their title text, so these strings must stay identical to those
        // passed to addToolbarMenu above.
        if (menuTitle.equals("排序最愛路線")) {
            JieTips.show("排序最愛路線\n(長按上下拖拉即可排序路線)");
        }
        else if (menuTitle.equals("取消最愛路線")) {
            if (favoriteListContent != null) {
                // The toggle only runs while favourites exist; with an empty list a tip is shown
                // instead, and the mode is left as it is.
                if (favoriteListContent.favoriteList.size() > 0) {
                    changeDeleteMode();
                }
                else {
                    JieTips.show("目前沒有最愛路線", JieColor.orange);
                }
            }
        }
    }

    @Override
    public void openHotelSiteActivity(final JieLocation cityLocation) {
        // The location passed in is ignored; the hotel search always uses the location of
        // JieMetroCityDAO's current city.
        super.openHotelSiteActivity(JieMetroCityDAO.getCurrentCityLocation());
    }

    /**
     * 切換路線刪除模式
     */
    private void changeDeleteMode() {
        // Index 1 is the second menu added, "取消最愛路線"; it is tinted primaryDark while delete mode
        // is on and white again when it ends.
        if (favoriteListContent.isDeleteMode) {
            footerLayout.setVisibility(View.VISIBLE);
            favoriteListContent.enableDeleteMode(false);
            updateToolbarMenuColor(1, JieColor.white);
        }
        else {
            JieTips.show("請選擇您要取消的最愛路線", JieColor.orange);
            footerLayout.setVisibility(View.GONE);
            favoriteListContent.enableDeleteMode(true);
            updateToolbarMenuColor(1, JieColor.primaryDark);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The content is null only before initView has run, so no reload is registered then.
        if (favoriteListContent != null) {
            addBodyContentCompleteCallback(new JieCallback() {
                @Override
                public void onComplete(Object obj, JiePassObject params) {
                    favoriteListContent.favoriteList = JieMetroFavoriteDAO.getFavoriteList();
                    favoriteListContent.update();
                }
            });
        }
    }

    @Override
    protected void setBodyBannerAdViewHolder(JieUINativeAdViewHolder bannerAdViewHolder) {
        super.setBodyBannerAdViewHolder(bannerAdViewHolder);

        // Reads favoriteList directly, so initView must already have created the content; an empty
        // list gives the banner ad top media.
        if (favoriteListContent.favoriteList.size() == 0) {
            bannerAdViewHolder.enableTopMedia();
        }
    }
}
