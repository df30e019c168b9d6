/*
 * Passes arguments forward and results back between screens through static maps that share one
 * generated key per opened screen. openActivity stores the arguments and the opener under that
 * key. onCreate reads the arguments back, and returnActivity uses the stored opener to call its
 * returnView. The entries are removed only when the opened screen finishes, so they survive a
 * screen being recreated. currentActivity follows whichever screen last ran onCreate or onResume.
 */
package com.evsafen.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evsafen.ui.util.JieLocationTools;
import com.evsafen.ui.util.JiePassObject;
import com.evsafen.ui.util.JieResource;
import com.evsafen.ui.vo.JieLocation;

import java.util.HashMap;

/**
 * Base of every screen. Screens hand each other plain objects in memory: openActivity stores its
 * arguments under a key sent as the Intent extra "JiePassKey", and the opened screen reads them in
 * onCreate and gives them to createView.
 */
public class JieActivity extends AppCompatActivity {
    public static final String PASS_KEY = "JiePassKey";
    /** The screen in front (set in onCreate and onResume). */
    public static JieActivity currentActivity = null;
    /**
     * The map is static and shared by every screen; an entry stays until the screen opened with
     * its key finishes.
     */
    private static final HashMap<String, JiePassObject> passObjects = new HashMap<>();
    /**
     * Holds a reference to each opening screen until the screen it opened finishes.
     */
    private static final HashMap<String, JieActivity> openers = new HashMap<>();
    /**
     * Only ever increments, so keys are unique within the process: "jie1", "jie2" and so on. The
     * count restarts with the process.
     */
    private static int passCount = 0;
    /** The key this screen was opened with, or null. */
    private String passKey = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JieResource.context = getApplicationContext();
        currentActivity = this;
        passKey = getIntent().getStringExtra(PASS_KEY);
        // A missing key, or a key with no entry (for example after the process was restarted and
        // the map is empty), yields an empty JiePassObject, so createView never receives null.
        JiePassObject params = passKey == null ? null : passObjects.get(passKey);
        createView(params != null ? params : new JiePassObject());
    }

    @Override
    protected void onResume() {
        super.onResume();
        currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The isFinishing check keeps the entries when the screen is destroyed only to be
        // recreated, for example on rotation. The new instance gets the same Intent extra and must
        // find its arguments again.
        if (isFinishing() && passKey != null) {
            passObjects.remove(passKey);
            openers.remove(passKey);
        }
        // This runs only if no other screen has already taken over through its own onCreate or
        // onResume.
        if (currentActivity == this) {
            currentActivity = null;
        }
    }

    /** Builds the screen; the base only calls initView. */
    protected void createView(JiePassObject params) {
        initView(params);
    }

    /** Hook: fills the screen with the objects it was opened with. */
    protected void initView(JiePassObject params) {
    }

    /** Starts cls and hands it args as the slots 0..n-1 of its pass object. */
    public void openActivity(Class<?> cls, Object... args) {
        // The counter is incremented before use, so the first call produces "jie1".
        String key = "jie" + (++passCount);
        passObjects.put(key, new JiePassObject(args));
        openers.put(key, this);
        startActivity(new Intent(this, cls).putExtra(PASS_KEY, key));
    }

    /** Hands values to returnView of the screen that opened this one, then closes this one. */
    public void returnActivity(Object... values) {
        // The opener's returnView is called directly, before this screen finishes; a screen opened
        // without openActivity has no key and returns nothing.
        JieActivity opener = passKey == null ? null : openers.get(passKey);
        if (opener != null) {
            opener.returnView(new JiePassObject(values));
        }
        finish();
    }

    /** Hook: receives the values of a screen this one opened when it returns. */
    protected void returnView(JiePassObject params) {
    }

    /** An Integer/Number or a numeric String as an int (0 when it is not a number). */
    public int getInt(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            // Example: " 42 " gives 42, "4.5" gives 0, and null becomes the string "null" and
            // gives 0. A Long is truncated by intValue.
            return Integer.parseInt(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True when a value was passed. */
    public boolean checkPassObjectNotNull(Object o) {
        return o != null;
    }

    /** Opens the hotel search around location (the user's location when null). */
    public void openHotelSiteActivity(JieLocation location) {
        // userLocation is read at call time, so it is the location known at that moment.
        openActivity(JieUIHotelSiteActivity.class, location != null ? location : JieLocationTools.userLocation);
    }
}
