/*
 * Adds a SearchView to the Toolbar and forwards its text events to two hooks that subclasses
 * override. The view is built inside this initView, before the subclass's initView continues. A
 * subclass must call super.initView before it touches searchView, because the field is null until
 * then.
 */
package com.evsafen.ui.activity;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.ViewGroup;

import com.evsafen.ui.util.JiePassObject;

/**
 * A JieUIActivity with a SearchView in its Toolbar: every text change calls onQueryTextChange
 * and a submit calls onQueryTextSubmit.
 */
public class JieUISearchActivity extends JieUIActivity {
    public SearchView searchView;

    @Override
    protected void initView(JiePassObject params) {
        searchView = new SearchView(toolbar.getContext());
        // The view is added at the end of the Toolbar and fills its height.
        toolbar.addView(searchView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Focus is cleared before the hook runs, so the field is no longer focused while
                // the hook handles the submitted query.
                searchView.clearFocus();
                JieUISearchActivity.this.onQueryTextSubmit(query);
                // Returning true marks the submit as handled, so the SearchView skips its default
                // action.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                JieUISearchActivity.this.onQueryTextChange(query);
                return true;
            }
        });
        // The base initView is called last, after the SearchView exists.
        super.initView(params);
    }

    /** Hook: the search text changed. */
    protected void onQueryTextChange(String query) {
    }

    /** Hook: the search text was submitted. */
    protected void onQueryTextSubmit(String query) {
    }
}
