/*
 * Subclasses JieMetroMainActivity as this app's main activity; its initView override only forwards
 * the passed object to the parent.
 */
package com.pelnerix.taipeimetro.activity;

import com.evsafen.metro.activity.JieMetroMainActivity;
import com.evsafen.ui.util.JiePassObject;

public class MainActivity extends JieMetroMainActivity {

    @Override
    protected void initView(JiePassObject object) {
        super.initView(object);
    }

}
