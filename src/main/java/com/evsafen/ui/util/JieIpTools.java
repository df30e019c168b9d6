/*
 * Fetches the device's public IP address and country from a remote JSON endpoint, stores them in
 * public static fields and caches the raw response body. Later calls to getData answer from the
 * cache without a request. A failed request leaves the cache empty, so the next call tries again.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;

public class JieIpTools {
    public static String COUNTRY_CODE_TAIWAN = "TW";

    public static String ip = "";
    public static String countryCode = "";
    public static String country = "";

    /**
     * 已讀取過的資料；不為空時直接回傳。
     */
    private static String ipData = "";

    public static void getData(JieResponse response) {
        // Calls made before the first response arrives each start their own request.
        if (ipData.equals("")) {
            JieHttpClient.get("https://surfshark.com/api/v1/server/user", new JieResponse() {
                @Override
                public void onSuccess(Object object, JiePassObject passObject) {
                    String body = object.toString();
                    JieJSONObject json = new JieJSONObject(body);
                    JieIpTools.ip = json.getString("ip");
                    JieIpTools.country = json.getString("country");
                    JieIpTools.countryCode = json.getString("countryCode");
                    ipData = body;
                    JiePrint.print("目前ip = " + ip);
                    JiePrint.print("目前所在國家 = " + country);
                    JiePrint.print("目前所在國家代碼 = " + countryCode);

                    response.onSuccess(body);
                }

                @Override
                public void onFailure(String reason, JiePassObject passObject) {
                    response.onFailure(reason);
                }
            });
        } else {
            response.onSuccess(ipData);
        }
    }
}
