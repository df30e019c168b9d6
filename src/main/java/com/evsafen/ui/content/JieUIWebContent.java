/*
 * Sets up the WebView once in initView, then forwards page events through small client objects to
 * protected hooks that subclasses can override. The hooks show the loading overlay when a page
 * starts and close it on finish, on error and at 100% progress. At 100% the page HTML is also read
 * back and handed to every registered callback. Scripts are built as strings with the element
 * helpers, queued with addJavaScript and run as one batch by runJavaScript, and decode turns
 * evaluateJavascript's JSON answer back into plain text.
 */
package com.evsafen.ui.content;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evsafen.ui.R;
import com.evsafen.ui.handler.JieCallback;
import com.evsafen.ui.util.JiePrint;

import org.json.JSONException;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * A content holding a WebView (JavaScript on) over the placeholder. The page events go to the
 * hooks; scripts queued with addJavaScript run together in runJavaScript; the page HTML goes to
 * the HTML callbacks each time a page completes.
 */
public class JieUIWebContent extends JieUIContent {
    // The page as '<head>' + the html element's inner HTML + '</head>': a blank page reads
    // <head><head></head><body></body></head>, the form the callers test for.
    private static final String HTML_SCRIPT = "'<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>'";

    public WebView webView;
    /**
     * Pending scripts; runJavaScript empties the list, so each script runs once.
     */
    private final ArrayList<String> scriptList = new ArrayList<>();
    /**
     * Callbacks stay registered for the content's lifetime, so every later page completion calls
     * each one again.
     */
    private final ArrayList<JieCallback> htmlCallbackList = new ArrayList<>();

    @Override
    protected int getContentViewSource() {
        return R.layout.jie_ui_web_content;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        webView = view.findViewById(R.id.webView);
        WebSettings settings = webView.getSettings();
        // JavaScript must be on for the HTML read and the queued scripts to run; DOM storage lets
        // pages that use localStorage work.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                JieUIWebContent.this.onPageStarted(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                JieUIWebContent.this.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The url and the description swap places to fit the hook's parameter order.
                JieUIWebContent.this.onReceivedError(view, failingUrl, description);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return JieUIWebContent.this.shouldOverrideUrlLoading(view, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Only the final progress step calls onProgressComplete, with the URL and title
                // read from the view at that moment.
                if (newProgress == 100) onProgressComplete(view, view.getUrl(), view.getTitle());
            }
        });
    }

    /** Loads url into the WebView. */
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /** A page starts loading: the loading overlay shows. */
    protected void onPageStarted(WebView view, String url) {
        activity.showLoading();
    }

    /** The page reached 100%: the loading overlay closes and the HTML callbacks get the page. */
    protected void onProgressComplete(WebView view, String url, String title) {
        activity.closeLoading();
        // With no callbacks registered, the page is not read at all.
        if (htmlCallbackList.isEmpty()) return;
        view.evaluateJavascript(HTML_SCRIPT, value -> {
            String html = decode(value);
            // The loop runs over a copy, so a callback that adds another callback does not disturb
            // the iteration; the new callback gets the next page.
            for (JieCallback callback : new ArrayList<>(htmlCallbackList)) callback.callComplete(html);
        });
    }

    /** The page finished loading: the loading overlay closes. */
    protected void onPageFinished(WebView view, String url) {
        // Both this hook and onProgressComplete close the overlay, so it closes at whichever event
        // comes first.
        activity.closeLoading();
    }

    /** Loading url failed: the loading overlay closes and the error is logged. */
    protected void onReceivedError(WebView view, String url, String description) {
        activity.closeLoading();
        JiePrint.print("WebView error: " + description + " " + url);
    }

    /** A link to url was clicked: true keeps the WebView from loading it; the base lets it load. */
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    /** Adds cb, which gets the page HTML as its result each time a page completes. */
    public void addHTMLCallback(JieCallback cb) {
        htmlCallbackList.add(cb);
    }

    /** Queues a script for the next runJavaScript. */
    public void addJavaScript(String script) {
        scriptList.add(script);
    }

    /**
     * Runs the queued scripts together (each on its own, so one failing leaves the rest running),
     * empties the queue, then calls done with the script's result.
     */
    public void runJavaScript(final JieCallback done) {
        StringBuilder js = new StringBuilder();
        // Each script gets its own try/catch and its own line, so an error stops only that script.
        // Queued a; and b; become try{a;}catch(e){} and try{b;}catch(e){} on two lines.
        for (String script : scriptList) js.append("try{").append(script).append("}catch(e){}\n");
        // The queue is cleared before evaluation, so scripts added while the batch runs wait for
        // the next call.
        scriptList.clear();
        webView.evaluateJavascript(js.toString(), value -> done.callComplete(value));
    }

    /** Expression of the first element with the class name(s) cls. */
    public String getElementByClassName(String cls) {
        return "document.getElementsByClassName('" + cls + "')[0]";
    }

    /** Expression of the first element with the tag. */
    public String getElementByTagName(String tag) {
        return getElementsByTagName(tag, 0);
    }

    /** Expression of the index-th element with the tag. */
    public String getElementsByTagName(String tag, int index) {
        // Builds text, not a lookup: ("div", 2) gives document.getElementsByTagName('div')[2],
        // ready to pass to hideElement or insertElementToTop.
        return "document.getElementsByTagName('" + tag + "')[" + index + "]";
    }

    /** Expression of the element with the id. */
    public String getElementById(String id) {
        return "document.getElementById('" + id + "')";
    }

    /** Script hiding the element. */
    public String hideElement(String element) {
        // element is an expression from the getters: hideElement(getElementById("top")) gives
        // document.getElementById('top').style.display='none'; which is ready for addJavaScript.
        return element + ".style.display='none';";
    }

    /** Script moving the element to the top of the body. */
    public String insertElementToTop(String element) {
        // insertBefore moves an element that is already in the page rather than copying it.
        return "document.body.insertBefore(" + element + ",document.body.firstChild);";
    }

    /** Logs the current page HTML under label and url. */
    public void printHtml(final String label, final String url) {
        webView.evaluateJavascript(HTML_SCRIPT, value -> JiePrint.print(label + " " + url + "\n" + decode(value)));
    }

    /** evaluateJavascript answers a JSON value; a string result is unquoted. */
    private static String decode(String value) {
        // A null answer becomes empty text, so the HTML callbacks and the log never get null.
        if (value == null) return "";
        try {
            // A string result arrives JSON-quoted, such as "\"<p>hi</p>\"", and nextValue turns it
            // back into <p>hi</p>. Numbers, booleans and null come back as their JSON text, and
            // text that fails to parse is returned unchanged.
            Object decoded = new JSONTokener(value).nextValue();
            return decoded instanceof String ? (String) decoded : value;
        } catch (JSONException e) {
            return value;
        }
    }
}
