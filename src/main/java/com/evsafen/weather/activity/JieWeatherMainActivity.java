package com.evsafen.weather.activity;

import com.evsafen.ui.activity.JieUIActivity;

/**
 * Base of the app's main screen (shared with the weather app). It adds nothing to JieUIActivity;
 * being the main screen, it gets no back button.
 */
public class JieWeatherMainActivity extends JieUIActivity {
}
