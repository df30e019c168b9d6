/*
 * Thin static wrapper around a single JieLocalData store, "favorite.data", that holds the saved
 * JieMetroFavorite entries. Every method delegates straight to that store, so membership,
 * duplicates and ordering follow its rules, and swap reorders two entries by index.
 */
package com.evsafen.metro.data;

import com.evsafen.metro.vo.JieMetroFavorite;
import com.evsafen.ui.util.JieLocalData;

import java.util.ArrayList;

public class JieMetroFavoriteDAO {
    private static final JieLocalData favoriteLocalData = new JieLocalData("favorite.data");

    public static boolean contains(JieMetroFavorite favorite) {
        return favoriteLocalData.contains(favorite);
    }

    public static void insert(JieMetroFavorite favorite) {
        favoriteLocalData.insert(favorite);
    }

    public static void remove(JieMetroFavorite favorite) {
        favoriteLocalData.remove(favorite);
    }

    public static ArrayList<JieMetroFavorite> getFavoriteList() {
        return favoriteLocalData.getDataList(JieMetroFavorite.class);
    }

    public static void swap(int from, int to){
        favoriteLocalData.swap(from, to);
    }
}
