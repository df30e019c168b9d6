/*
 * Maps each supported network key to its display label, theme colour, city location and route-map
 * web entry, and holds the app-wide selected network. The string constants are the keys that every
 * switch here and in the route, query and station DAOs compares against. defaultCity is read once
 * from a string resource when the class loads; currentCity starts equal to it and is the mutable
 * shared selection those DAOs read. Each lookup is a switch with a fallback for keys it does not
 * list, and a null key throws NullPointerException, as Java does for a switch on a null String.
 */
package com.evsafen.metro.data;

import com.evsafen.metro.R;
import com.evsafen.ui.data.JieTaiwanCityLocationDAO;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.vo.JieLocation;
import com.evsafen.ui.vo.JieWeb;

public class JieMetroCityDAO {
    public static final String TAIWAN = "Taiwan";

    public static final String TAIPEI = "Taipei";
    public static final String NEW_TAIPEI_ANKENG = "NewTaipeiAnkeng";
    public static final String NEW_TAIPEI_DANHAI = "NewTaipeiDanhai";
    public static final String TAOYUAN = "Taoyuan";
    public static final String KAOHSIUNG = "Kaohsiung";
    public static final String LIGHT_KAOHSIUNG = "LightKaohsiung";
    public static final String TAICHUNG = "Taichung";

    /**
     * Resolved during class initialization, so the resource must be readable by then; the station
     * DAO merges neighbouring networks only when this default equals the network on screen.
     */
    public static String defaultCity = JieResource.getString(R.string.defaultMetroCity);
    /**
     * Global selection; changing it changes which station list, query history, route handler and
     * map lines the other DAOs use.
     */
    public static String currentCity = defaultCity;

    /**
     * Returns the Chinese display name for a network key, or an empty string for any key not
     * listed.
     */
    public static String getCityLabel(String value) {
        String result = "";
        switch (value) {
            case TAIPEI:
                result = "台北捷運";
                break;
            case NEW_TAIPEI_ANKENG:
                result = "安坑輕軌";
                break;
            case NEW_TAIPEI_DANHAI:
                result = "淡海輕軌";
                break;
            case TAOYUAN:
                result = "桃園機場捷運";
                break;
            case KAOHSIUNG:
                result = "高雄捷運";
                break;
            case LIGHT_KAOHSIUNG:
                result = "高雄輕軌";
                break;
            case TAICHUNG:
                result = "台中捷運";
                break;
        }
        return result;
    }

    /**
     * Starts from JieColor.blueDark so an unlisted key still gets a colour; only the Ankeng line
     * uses a colour parsed from a hex string.
     */
    public static int getCityColor(String city){
        int result = JieColor.blueDark;
        switch (city) {
            case TAIPEI:
                result = JieColor.blue;
                break;
            case NEW_TAIPEI_ANKENG:
                result = JieColor.getColor("#665F42");
                break;
            case NEW_TAIPEI_DANHAI:
                result = JieColor.pink;
                break;
            case TAOYUAN:
                result = JieColor.purple;
                break;
            case KAOHSIUNG:
                result = JieColor.orange;
                break;
            case LIGHT_KAOHSIUNG:
                result = JieColor.lightGreen;
                break;
            case TAICHUNG:
                result = JieColor.green;
                break;
        }
        return result;
    }

    /**
     * Reads currentCity, not an argument. Only the Taipei, Taichung, Taoyuan and Kaohsiung keys
     * map to a city name, so the two New Taipei light rails and the Kaohsiung light rail yield
     * null.
     */
    public static JieLocation getCurrentCityLocation() {
        JieLocation result = null;
        switch (currentCity) {
            case TAIPEI:
                result = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺北");
                break;
            case TAICHUNG:
                result = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("臺中");
                break;
            case TAOYUAN:
                result = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("桃園");
                break;
            case KAOHSIUNG:
                result = JieTaiwanCityLocationDAO.getTaiwanCityLocationByName("高雄");
                break;
        }
        return result;
    }

    /**
     * Builds the route-map image entry for the given key. The location passed in always comes from
     * getCurrentCityLocation, so it follows currentCity rather than the argument and may be null.
     * An unlisted key returns null.
     */
    public static JieWeb getCityRouteMapWeb(String city) {
        JieWeb result = null;
        switch (city) {
            case TAIPEI:
                result = new JieWeb("捷運路網圖",
                        "台北捷運",
                        "https://web.metro.taipei/img/all/metrotaipeimap.jpg",
                        getCurrentCityLocation());
                break;
            case TAICHUNG:
                result = new JieWeb("捷運路網圖",
                        "台中捷運",
                        "https://www.tmrt.com.tw/static/img/metro-life/map/map.jpg",
                        getCurrentCityLocation());
                break;
            case TAOYUAN:
                result = new JieWeb("捷運路網圖",
                        "桃園捷運",
                        "https://www.tymetro.com.tw/tymetro-new/tw/_images/travel-guide/road_02-1_big.png",
                        getCurrentCityLocation());
                break;
            // Both Kaohsiung keys fall through to the same map entry.
            case KAOHSIUNG:
            case LIGHT_KAOHSIUNG:
                result = new JieWeb("捷運路網圖",
                        "高雄捷運",
                        "https://www.krtc.com.tw/Content/userfiles/images/guide-map.jpg",
                        getCurrentCityLocation());
                break;
            case NEW_TAIPEI_ANKENG:
                result = new JieWeb("捷運路網圖",
                        "安坑輕軌",
                        "https://www.ntmetro.com.tw/archive/images/%E7%87%9F%E9%81%8B%E8%B7%AF%E7%B7%9A%E5%9C%96-221005_%EF%BC%AB%E5%AE%89%E5%9D%91_20230215.png",
                        getCurrentCityLocation());
                break;
            case NEW_TAIPEI_DANHAI:
                result = new JieWeb("捷運路網圖",
                        "淡海輕軌",
                        "https://www.ntmetro.com.tw/archive/images/%E6%B7%A1%E6%B5%B7%E8%BC%95%E8%BB%8C%E7%87%9F%E9%81%8B%E8%B7%AF%E7%B7%9A%E5%9C%96%28nologo%29.jpg",
                        getCurrentCityLocation());
                break;
        }
        return result;
    }
}
