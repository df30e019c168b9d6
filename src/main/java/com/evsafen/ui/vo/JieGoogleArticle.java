/*
 * Plain data holder for one search hit; every field starts unset.
 */
package com.evsafen.ui.vo;

/**
 * One web search result and the result offset it came from.
 */
public class JieGoogleArticle {
    public String title;
    public String desc;
    public String url;
    public int start;
}
