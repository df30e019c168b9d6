/*
 * Fixed table of city centres looked up by name. The name is normalised, matched against each
 * entry's short and full names, and a copy of the match is returned.
 */
package com.evsafen.ui.data;

import com.evsafen.ui.vo.JieLocation;

/**
 * Centres (city halls) of Taiwan's main cities.
 */
public class JieTaiwanCityLocationDAO {
    private static final JieLocation[] cities = {
            new JieLocation("臺北", "臺北市", 25.037531, 121.563781),
            new JieLocation("新北", "新北市", 25.012366, 121.465746),
            new JieLocation("基隆", "基隆市", 25.131736, 121.744250),
            new JieLocation("桃園", "桃園市", 24.993628, 121.301069),
            new JieLocation("新竹", "新竹市", 24.806782, 120.968830),
            new JieLocation("臺中", "臺中市", 24.161870, 120.646740),
            new JieLocation("臺南", "臺南市", 22.992260, 120.184960),
            new JieLocation("高雄", "高雄市", 22.620856, 120.312072),
    };

    /**
     * A new location for the city ("台" is read as "臺", a trailing "市" is allowed), or null.
     */
    public static JieLocation getTaiwanCityLocationByName(String name) {
        // Every 台 becomes 臺, so 台中市 matches 臺中's full name and 台北 matches its short name. A null
        // name matches no entry and gives null.
        String key = name == null ? "" : name.replace("台", "臺");
        for (JieLocation city : cities) {
            if (key.equals(city.name) || key.equals(city.desc)) {
                // A new object each time, so callers can change it without touching the table.
                return new JieLocation(city.name, city.desc, city.lat, city.lng);
            }
        }
        return null;
    }
}
