/*
 * Holds a page to open and derives its host name from url with Android's Uri parser.
 */
package com.evsafen.ui.vo;

import android.net.Uri;

/**
 * A web page to show: titles, URL and attached data (a JieLocation or null).
 */
public class JieWeb {
    public String title;
    public String subTitle;
    public String url;
    public Object data;

    public JieWeb(String title, String subTitle, String url, Object data) {
        this.title = title;
        this.subTitle = subTitle;
        this.url = url;
        this.data = data;
    }

    /**
     * The host of url ("" when it has none).
     */
    public String getDomainName() {
        // Uri.parse accepts any string, and a relative or malformed url has no host; that case and
        // a null url both give "".
        String host = url == null ? null : Uri.parse(url).getHost();
        return host == null ? "" : host;
    }
}
