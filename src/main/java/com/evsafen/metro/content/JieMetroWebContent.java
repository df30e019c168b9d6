/*
 * Hosts a metro web page described by the public web field, which must be set before initView. A
 * loading layout shows at start and stays until onProgressComplete matches the loaded URL against
 * known Taoyuan, Taipei and krtc.com.tw pages. For those pages it queues JavaScript that moves or
 * hides page elements, then hides the layout when the script run completes; unmatched URLs hide
 * the layout directly. An HTML callback closes the screen and opens the page externally when the
 * page comes back empty. Load errors are ignored, retried for PDFs or shown as an error layout,
 * and link taps open a new screen or the external browser.
 */
package com.evsafen.metro.content;

import android.view.View;
import android.webkit.WebView;

import com.evsafen.metro.activity.JieMetroStationDetailActivity;
import com.evsafen.metro.activity.JieMetroWebActivity;
import com.evsafen.metro.data.JieMetroCityDAO;
import com.evsafen.metro.data.JieMetroStationDAO;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.R;
import com.evsafen.ui.activity.JieActivity;
import com.evsafen.ui.content.JieUIWebContent;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieDelayCall;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JiePrint;
import com.evsafen.ui.util.JieStringTools;
import com.evsafen.ui.view.JieUIStatusFooter;
import com.evsafen.ui.vo.JieWeb;

import java.util.ArrayList;

public class JieMetroWebContent extends JieUIWebContent {
    //網頁資訊
    public JieWeb web = null;

    @Override
    protected void initView(View mainView) {
        super.initView(mainView);

        updateDefaultLayout(R.drawable.ic_get_app, "正在載入中", "請稍候");
        showDefaultLayout();

        //新增回傳html事件
        addHTMLCallback(new JieCallback() {
            @Override
            public void onComplete(Object result, JiePassObject passObject) {
                //如果有<head><head></head><body></body></head>
                if (result.toString().contains("<head><head></head><body></body></head>")) {
                    EvsaFenTools.openURL(web.url);
                    activity.finish();
                }
            }
        });
    }

    /**
     * Empty and without a super call, so nothing runs when a page starts loading; page-specific
     * work waits for onProgressComplete.
     */
    @Override
    protected void onPageStarted(WebView view, String url) {
    }

    @Override
    protected void onProgressComplete(WebView view, String url, String title) {
        super.onProgressComplete(view, url, title);

        // Each branch queues scripts with addJavaScript, then runJavaScript executes them and
        // hides the loading layout in its callback. The loading layout therefore stays up until
        // the page has been reshaped.
        if (url.contains("https://www.tymetro.com.tw/tymetro-new/tw/_pages/travel-guide/")) {
            addJavaScript(insertElementToTop(getElementByClassName("content")));
            addJavaScript(hideElement(getElementByClassName("page-wrapper")));
            addJavaScript(hideElement(getElementByTagName("h2")));
            addJavaScript(hideElement(getElementByTagName("form")));
            addJavaScript(hideElement(getElementsByTagName("h2", 1)));
            runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    hideDefaultLayout();
                    // Only this branch also prints the page HTML, labeled with the Taoyuan metro
                    // name.
                    printHtml("桃園捷運", url);
                }
            });
        } else if (url.contains("https://web.metro.taipei/pages/tw/station/")) {
            addJavaScript(hideElement(getElementsByTagName("img", 0)));
            addJavaScript(hideElement(getElementsByTagName("p", 3)));
            runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    hideDefaultLayout();
                }
            });
        } else if (url.equals("https://web.metro.taipei/pages/") || url.equals("https://web.metro.taipei/pages/tw/roadmap/station")) {
            addJavaScript(hideElement(getElementByClassName("menuline__wrap")));
            addJavaScript(hideElement(getElementByClassName("remark")));
            addJavaScript(hideElement(getElementByClassName("bar")));
            runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    // Both URLs share the same hiding scripts, but only the network map page gets
                    // a footer. The footer's button opens the map image in a new web screen
                    // through the static current activity, with null data.
                    if (url.equals("https://web.metro.taipei/pages/tw/roadmap/station")) {
                        JieUIStatusFooter statusFooter = new JieUIStatusFooter(activity);
                        statusFooter.descTextView.setText("點擊車站名稱可查詢車站資訊");
                        statusFooter.valueTextView.setText("   高畫質版路網圖   ");
                        statusFooter.enableValueButton(new JieCallback() {
                            @Override
                            public void onComplete(Object result, JiePassObject passObject) {
                                JieWeb mapWeb = new JieWeb("捷運路網圖", "台北捷運", "https://web.metro.taipei/img/all/metrotaipeimap.jpg", null);
                                JieActivity.currentActivity.openActivity(JieMetroWebActivity.class, mapWeb);
                            }
                        });
                    }

                    hideDefaultLayout();
                }
            });
        } else if (url.contains("https://www.krtc.com.tw/Guide/first_and_last_train")) {
            addJavaScript(insertElementToTop(getElementByClassName("stationEvent ste2 clearfix")));
            addJavaScript(hideElement(getElementById("wrapper")));
            runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    hideDefaultLayout();
                }
            });
        } else if (url.contains("https://www.krtc.com.tw/Guide/station")) {
            addJavaScript(insertElementToTop(getElementById("articleBox")));
            addJavaScript(hideElement(getElementById("wrapper")));
            runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    hideDefaultLayout();
                }
            });
        } else if (url.equals("https://www.krtc.com.tw/KLRT/first_and_last_train")) {
            addJavaScript(insertElementToTop(getElementByClassName("pageCenter clearfix")));
            addJavaScript(hideElement(getElementById("wrapper")));
            runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    hideDefaultLayout();
                }
            });
        } else if (url.contains("https://www.krtc.com.tw/KLRT/first_and_last_train")) {
            addJavaScript(insertElementToTop(getElementByClassName("stationEvent ste2 clearfix")));
            addJavaScript(hideElement(getElementById("wrapper")));
            runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    hideDefaultLayout();
                }
            });
        } else if (url.contains("https://www.krtc.com.tw/KLRT/station")) {
            addJavaScript(insertElementToTop(getElementById("articleBox")));
            addJavaScript(hideElement(getElementById("wrapper")));
            runJavaScript(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    hideDefaultLayout();
                }
            });
        } else {
            // Any other page gets no scripts and just drops the loading layout.
            hideDefaultLayout();
        }
    }

    /**
     * Left empty without a super call, like onPageStarted.
     */
    @Override
    protected void onPageFinished(WebView view, String url) {
    }

    @Override
    protected void onReceivedError(WebView view, String url, String description) {
        // Errors for JPG or PDF URLs and for the two listed Taipei paths fall into the empty first
        // branch, which leaves the current page and layout untouched.
        super.onReceivedError(view, url, description);

        //如果出現錯誤
        JiePrint.print(url);
        //圖片、PDF與特定頁面的錯誤不處理
        if (url.toUpperCase().contains(".JPG") || url.toUpperCase().contains(".PDF") || url.contains("web.metro.taipei/c/googlemap.asp") || url.contains("https://web.metro.taipei/720/")) {
        }
        //如果PDF載入失敗，重新載入
        else if (url.equals("") && web.url.toUpperCase().contains(".PDF")) {
            // Reached when the failing URL is empty while this screen's own URL is a PDF. The same
            // URL is loaded again, and the loading indicator is shown after a 0.1 delay through
            // JieDelayCall.
            JiePrint.print("PDF載入失敗，重試中...");
            loadUrl(web.url);
            JieDelayCall.delay(0.1, new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    activity.showLoading();
                }
            });
        }
        //其他錯誤顯示錯誤畫面
        else {
            // Any other error shows the WebView's description, with a button that closes the
            // screen.
            updateDefaultLayout(R.drawable.ic_error, description, "返回重試");
            enableDefaultLayoutDescButton(new JieCallback() {
                @Override
                public void onComplete(Object result, JiePassObject passObject) {
                    activity.finish();
                }
            });
            showDefaultLayout();
        }
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Always returns true, so the WebView never follows a link in place. Links whose URL
        // contains this page's domain name open a new screen here, and all other links go to
        // EvsaFenTools.openURL.
        JiePrint.print(url);
        //點選主網頁同網域網址
        if (url.contains(web.getDomainName())) {
            if (url.contains("https://web.metro.taipei/pages/tw/station/")) {
                try {
                    // The station id is the text after the station-page prefix; for example,
                    // ".../pages/tw/station/abc" gives "abc". The detail screen opens only if that
                    // id finds a station and the stations sharing its sid, number and name form a
                    // non-empty list.
                    String sid = JieStringTools.substringAfterFrom(url, "https://web.metro.taipei/pages/tw/station/");
                    JiePrint.print(sid);
                    JieMetroStation station = JieMetroStationDAO.getStationBySid(sid);
                    if (station != null) {
                        ArrayList<JieMetroStation> stationList = JieMetroStationDAO.getStationListByParams(station.sid, station.number, station.name);

                        if (stationList.size() > 0)
                            activity.openActivity(JieMetroStationDetailActivity.class, stationList);
                        else
                            activity.openActivity(JieMetroWebActivity.class, new JieWeb(web.title, web.subTitle, url, web.data));
                    } else {
                        // Unknown ids, empty lists and any exception during lookup all fall back
                        // to a new web screen that keeps this page's title, subtitle and data.
                        activity.openActivity(JieMetroWebActivity.class, new JieWeb(web.title, web.subTitle, url, web.data));
                    }
                } catch (Exception e) {
                    JiePrint.print(e);
                    activity.openActivity(JieMetroWebActivity.class, new JieWeb(web.title, web.subTitle, url, web.data));
                }
            } else if (url.equals("https://www.tymetro.com.tw/")) {
                // Links to these sites are replaced by the stored route-map page for the matching
                // city key: the Taoyuan homepage by exact match, and any ntmetro URL by substring.
                activity.openActivity(JieMetroWebActivity.class, JieMetroCityDAO.getCityRouteMapWeb("Taoyuan"));
            } else if (url.contains("https://www.ntmetro.com.tw")) {
                activity.openActivity(JieMetroWebActivity.class, JieMetroCityDAO.getCityRouteMapWeb("NewTaipeiDanhai"));
            } else {
                activity.openActivity(JieMetroWebActivity.class, new JieWeb(web.title, web.subTitle, url, web.data));
            }
        }
        //點選外網網址
        else {
            EvsaFenTools.openURL(url);
        }

        return true;
    }
}
