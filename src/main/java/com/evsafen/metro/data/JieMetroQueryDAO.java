/*
 * Keeps recent from/to station searches in the "query.data" store, and lists and clears only the
 * entries whose city field equals JieMetroCityDAO.currentCity. It also supplies a half-hour time
 * string.
 */
package com.evsafen.metro.data;

import com.evsafen.metro.vo.JieMetroQuery;
import com.evsafen.metro.vo.JieMetroStation;
import com.evsafen.ui.util.JieArrayListTools;
import com.evsafen.ui.util.JieDateTools;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;

public class JieMetroQueryDAO {
    private static final JieLocalData queryLocalData = new JieLocalData("query.data");

    /**
     * Removing an equal query before inserting keeps a single copy of it. The cap then looks only
     * at the current city's list, so with 11 entries after the insert, the entry at index 10 is
     * removed.
     */
    public static void insertQuery(JieMetroStation from, JieMetroStation to) {
        JieMetroQuery query = new JieMetroQuery(from, to);

        if (queryLocalData.contains(query)) {
            queryLocalData.remove(query);
        }
        queryLocalData.insert(query);

        ArrayList<JieMetroQuery> queryList = getQueryList();

        if (queryList.size() > 10) {
            queryLocalData.remove(queryList.get(queryList.size() - 1));
        }
    }

    public static ArrayList<JieMetroQuery> getQueryList() {
        return JieArrayListTools.getObjectArrayListByKey("city", JieMetroCityDAO.currentCity, queryLocalData.getDataList(JieMetroQuery.class));
    }

    public static void clear() {
        for (JieMetroQuery query : getQueryList()) {
            queryLocalData.remove(query);
        }
    }

    /**
     * Rounds the clock down to the half hour: 14:45 gives "14:30" and 14:10 gives "14:00", while
     * any hour from 00 to 05 gives "05:00".
     */
    public static String getCurrentTime() {
        String result = JieDateTools.getTodayString("HH");
        int time = Integer.parseInt(JieDateTools.getTodayString("HH"));
        if (time >= 0 && time <= 5) {
            result = "05:00";
        } else if (Integer.parseInt(JieDateTools.getTodayString("mm")) >= 30) {
            result += ":30";
        } else {
            result += ":00";
        }
        return result;
    }
}
