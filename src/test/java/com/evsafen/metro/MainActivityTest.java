/*
 * Checks that the app launches on the Taipei home menu with its twelve rows, and that the floating
 * button opens the route query. Also checks that every field of the two R classes names its own
 * entry and type in the resource table.
 */
package com.evsafen.metro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;

import com.evsafen.metro.activity.JieMetroQueryRouteActivity;
import com.evsafen.ui.activity.JieActivity;
import com.pelnerix.taipeimetro.activity.MainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * The build's job: the app starts on its home menu, and the given R classes agree with the
 * resource table.
 */
public class MainActivityTest extends AppTestSupport {

    @Test
    public void startsOnTheTaipeiHomeMenu() {
        MainActivity home = home();
        // This string resource chooses the edition, and it must be Taipei for the default build.
        assertEquals("Taipei", home.getString(com.evsafen.metro.R.string.defaultMetroCity));
        assertEquals(Arrays.asList("捷運路線查詢", "最愛路線", "捷運車站查詢", "捷運地圖查詢", "捷運路網圖", "機場捷運查詢",
                "淡海輕軌查詢", "安坑輕軌查詢", "路線規劃", "預訂飯店住宿", "問題回報", "資料來源"), rows(home));
    }

    @Test
    public void floatingButtonOpensTheRouteQuery() {
        MainActivity home = home();
        // The button's id comes from the UI library's R, not the app's own.
        home.findViewById(com.evsafen.ui.R.id.floatingActionButton).performClick();
        JieActivity query = follow(home);
        assertTrue(query instanceof JieMetroQueryRouteActivity);
        assertEquals("路線查詢", ((JieMetroQueryRouteActivity) query).toolbar.getTitle().toString());
    }

    @Test
    public void givenResourceIdsAreTheIdsInTheResourceTable() throws Exception {
        Resources resources = RuntimeEnvironment.getApplication().getResources();
        int checked = 0;
        // Every nested type class and every static int field is checked. getInt(null) reads the
        // static value, whose entry and type names must equal the field and class names.
        for (Class<?> r : new Class<?>[]{com.evsafen.metro.R.class, com.pelnerix.taipeimetro.R.class}) {
            for (Class<?> type : r.getDeclaredClasses()) {
                for (Field field : type.getDeclaredFields()) {
                    int id = field.getInt(null);
                    assertEquals(field.getName(), resources.getResourceEntryName(id));
                    assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
                    checked++;
                }
            }
        }
        // The exact count makes an added or dropped field fail the test too.
        assertEquals(50, checked);
    }
}
