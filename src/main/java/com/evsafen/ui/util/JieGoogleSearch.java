/*
 * Fetches a web search results page for a keyword and result offset, splits the returned HTML into
 * article entries with plain string splitting, and reports them through the caller's JieResponse.
 * search builds the query URL and passes the body to parseSearchArticleList. A null or empty list,
 * and every HTTP failure, become user-facing failure messages. The caller gets onSuccess only with
 * a non-empty list of JieGoogleArticle.
 */
package com.evsafen.ui.util;

import com.evsafen.ui.handler.JieResponse;
import com.evsafen.ui.vo.JieGoogleArticle;

import java.util.ArrayList;

public class JieGoogleSearch {

    public static void search(String keyword, int start, JieResponse response) {
        // The keyword is URL-encoded, and any spaces left after encoding become plus signs. start
        // is the result offset, and it is also copied onto each parsed article.
        String url = "https://www.bing.com/search?q=" + JieStringTools.encodeURL(keyword).replace(" ", "+") + "&start=" + start;
        JiePrint.print(url);
        JieHttpClient.get(url, new JieResponse() {
            @Override
            public void onSuccess(Object object, JiePassObject passObject) {
                ArrayList<JieGoogleArticle> articles = parseSearchArticleList(object.toString(), start);
                if (articles != null) {
                    if (!articles.isEmpty()) {
                        response.onSuccess(articles);
                    } else {
                        response.onFailure("查無搜尋結果");
                    }
                } else {
                    response.onFailure("無法取得搜尋結果");
                }
            }

            @Override
            public void onFailure(String reason, JiePassObject passObject) {
                JiePrint.print(reason);
                // A reason containing 429, the HTTP status for too many requests, gets a
                // wait-and-retry message. Any other failure gets the generic message.
                if (reason.contains("429")) {
                    response.onFailure("查詢太過於頻繁\n(請稍等幾分鐘後再試)");
                } else {
                    response.onFailure("無法取得搜尋結果");
                }
            }
        }, "big5");
    }

    /**
     * 解析搜索文章的 List
     */
    private static ArrayList<JieGoogleArticle> parseSearchArticleList(String html, int start) {
        // If an exception happens partway through, the catch keeps the articles already added, so
        // a partial list can be returned.
        ArrayList<JieGoogleArticle> articleList = null;
        try {
            articleList = new ArrayList<>();
            // Each chunk after the first begins right after an anchor's opening href quote. Only
            // chunks that contain the tpic div are treated as results.
            String[] strings = html.split("<a href=\"");
            for (String s : strings) {
                if (s.contains("<div class=\"tpic\">")) {
                    // Piece 0 holds the link and title, and piece 1 holds the description. Piece 1
                    // always exists because the chunk contains the tpic marker. Chunks that split
                    // into 15 or more pieces are skipped.
                    String[] strings2 = s.split("<div class=");
                    if (strings2.length < 15) {
                        JieGoogleArticle article = new JieGoogleArticle();
                        // The split removed the div prefix, so it is added back before fromHtml
                        // turns the markup into text. Spaces and newlines are then stripped.
                        article.title = JieStringTools.fromHtml("<div class=\"" + strings2[0]);
                        article.title = article.title.replaceAll(" ", "");
                        article.title = article.title.replaceAll("\n", "");

                        article.desc = JieStringTools.fromHtml("<div class=\"" + strings2[1]);
                        article.desc = article.desc.replaceAll(" ", "");
                        article.desc = article.desc.replaceAll("\n", "");

                        article.url = strings2[0];
                        // Piece 0 starts with the href value, so its text up to the closing quote
                        // is the link.
                        article.url = JieStringTools.substringTo(article.url, "\"");

                        article.start = start;

                        articleList.add(article);
                    }
                }
            }
        } catch (Exception e) {
            JiePrint.print(e);
        }
        return articleList;
    }
}
