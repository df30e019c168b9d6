/*
 * Turns JieMenu objects into normal rows of the list content and answers a tap on a row by acting
 * on that row's menu. The type string chooses between opening a link and showing a dialog; any
 * other type falls back to the menu's activity class.
 */
package com.evsafen.ui.content;

import android.app.AlertDialog;
import android.view.View;

import com.evsafen.ui.R;
import com.evsafen.ui.util.EvsaFenTools;
import com.evsafen.ui.util.JieColor;
import com.evsafen.ui.view.JieUIListItemViewHolder;
import com.evsafen.ui.vo.JieMenu;

/**
 * The main menu: one row per JieMenu (icon tinted with its colour, title, description); a tap
 * calls openMenu.
 */
public class JieUIMainListContent extends JieUIListContent {
    private static final String TYPE_URL = "url";
    private static final String TYPE_TEXT = "text";

    /** Appends a menu row. */
    public void addMenu(String type, String title, String desc, Class<?> activityClass, String data, int iconRes, int color) {
        addItem(new JieMenu(type, title, desc, activityClass, data, iconRes, color));
    }

    /** Appends 問題回報 (opens the app's reportURL) and 資料來源 (shows the app's reference text). */
    public void addMoreMenu() {
        // Neither row has an activity class. Their data is an app string resource, which openMenu
        // hands to the link opener or to the dialog.
        addMenu(TYPE_URL, "問題回報", "回報問題或提供建議給我們", null, activity.getString(R.string.reportURL), R.drawable.ic_error, JieColor.gray);
        addMenu(TYPE_TEXT, "資料來源", "本程式使用的公開資料來源", null, activity.getString(R.string.reference), R.drawable.ic_info, JieColor.gray);
    }

    /** Opens menu: a URL row opens its link, a text row shows its text, any other its activity. */
    public void openMenu(JieMenu menu) {
        // The type is checked before activityClass, so a url or text row never opens an activity.
        // A row of another type with no class does nothing.
        if (TYPE_URL.equals(menu.type)) {
            EvsaFenTools.openURL(menu.data);
        }
        else if (TYPE_TEXT.equals(menu.type)) {
            new AlertDialog.Builder(activity).setTitle(menu.title).setMessage(menu.data).setPositiveButton("確定", null).show();
        }
        else if (menu.activityClass != null) {
            openActivity(menu.activityClass);
        }
    }

    @Override
    protected void setItemViewHolder(JieUIListItemViewHolder holder, int position) {
        JieMenu menu = (JieMenu) getItem(position);
        holder.iconImageView.setImageResource(menu.iconResource);
        holder.iconImageView.setColorFilter(menu.color);
        holder.titleTextView.setText(menu.title);
        holder.descTextView.setText(menu.desc);
        // Both visibilities are set on every bind because holders are reused across rows and could
        // keep another row's state.
        holder.valueTextView.setVisibility(View.GONE);
        holder.arrowImageView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void clickItemViewHolder(JieUIListItemViewHolder holder, int position) {
        openMenu((JieMenu) getItem(position));
    }
}
