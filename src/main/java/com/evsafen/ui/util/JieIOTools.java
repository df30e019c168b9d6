/*
 * Reads whole texts as UTF-8, either from a stream or from an asset opened through
 * JieResource.context, which must be set before readAssets runs.
 */
package com.evsafen.ui.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads text: the app's bundled assets and streams.
 */
public class JieIOTools {

    /**
     * The whole UTF-8 text of a bundled asset, or "" when it cannot be read.
     */
    public static String readAssets(String fileName) {
        // try-with-resources closes the asset stream on both paths. A missing asset throws
        // IOException, which is logged and turned into "".
        try (InputStream in = JieResource.context.getAssets().open(fileName)) {
            return readText(in);
        } catch (IOException e) {
            JiePrint.print(e);
            return "";
        }
    }

    /**
     * The whole stream read as UTF-8 text.
     */
    public static String readText(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Bytes are collected in 8 KB chunks until read returns -1 and decoded only at the end, so
        // a multibyte character split across chunks still decodes whole. The caller's stream is
        // left open.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
