/*
 * Keeps an in-memory list of record lines for one file. list() loads it lazily from the asset copy
 * or the files-dir file, and save() writes it back whole. Every public method is synchronized and
 * goes through list(), so all callers of one instance share one cached list. Two instances on the
 * same file hold separate caches, and the last save wins. Records are compared by exact JSON text,
 * so equality depends on Gson's field order and formatting.
 */
package com.evsafen.ui.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/**
 * A stored list of compact JSON records, one record per line. With fromAssets it reads the copy
 * bundled in the app's assets (read-only); otherwise it reads and writes a file of that name in
 * the app's files dir. The records are read on first use.
 */
public class JieLocalData {
    private final String fileName;
    private final boolean fromAssets;
    /**
     * null means not read yet. Once set, this is the single cache and it is never reloaded from
     * storage.
     */
    private ArrayList<String> dataList = null;

    public JieLocalData(String fileName) {
        this(fileName, false);
    }

    public JieLocalData(String fileName, boolean fromAssets) {
        this.fileName = fileName;
        this.fromAssets = fromAssets;
    }

    private File getFile() {
        return new File(JieResource.context.getFilesDir(), fileName);
    }

    /**
     * Reads only once. An absent file or failed read gives an empty list.
     */
    private synchronized ArrayList<String> list() {
        if (dataList == null) {
            dataList = new ArrayList<>();
            String text = "";
            if (fromAssets) {
                text = JieIOTools.readAssets(fileName);
            } else if (getFile().exists()) {
                try (InputStream in = new FileInputStream(getFile())) {
                    text = JieIOTools.readText(in);
                } catch (IOException e) {
                    JiePrint.print(e);
                }
            }
            // Each record must be single-line compact JSON. Lines are trimmed, which also drops
            // any "\r", and blank lines are skipped: "a\n\n b \n" gives ["a", "b"].
            for (String line : text.split("\n")) {
                if (!line.trim().isEmpty()) {
                    dataList.add(line.trim());
                }
            }
        }
        return dataList;
    }

    /**
     * A String is stored as it is, anything else as its compact JSON.
     */
    private static String toRecord(Object object) {
        return object instanceof String ? (String) object : JieObjectTools.objectToJSON(object);
    }

    /**
     * The raw JSON text of every record, in stored order.
     */
    public synchronized ArrayList<String> getDataList() {
        // Returns a copy, so callers can change it without touching the stored records.
        return new ArrayList<>(list());
    }

    /**
     * Every record deserialised to cls, in stored order; a record that does not parse is skipped.
     */
    public synchronized <T> ArrayList<T> getDataList(Class<T> cls) {
        ArrayList<T> result = new ArrayList<>();
        for (String record : list()) {
            try {
                // A record whose JSON does not fit cls throws inside Gson and is skipped, so this
                // list can be shorter than getDataList().
                result.add(JieObjectTools.JSONToObject(record, cls));
            } catch (RuntimeException e) {
                JiePrint.print(e);
            }
        }
        return result;
    }

    public synchronized boolean contains(Object object) {
        return list().contains(toRecord(object));
    }

    /**
     * Puts the record first and saves.
     */
    public synchronized void insert(Object object) {
        // insert puts records at index 0 while add appends, so the two build opposite orders.
        list().add(0, toRecord(object));
        save();
    }

    /**
     * Appends the record without saving.
     */
    public synchronized void add(Object object) {
        // Unlike insert, nothing reaches the file until save() or another saving method runs. For
        // an asset instance the record lives only in memory.
        list().add(toRecord(object));
    }

    /**
     * Removes every record with the same JSON text and saves.
     */
    public synchronized void remove(Object object) {
        list().removeAll(Collections.singleton(toRecord(object)));
        save();
    }

    /**
     * Exchanges the records at two positions and saves.
     */
    public synchronized void swap(int from, int to) {
        // Both positions must lie in 0..size-1, otherwise Collections.swap throws
        // IndexOutOfBoundsException before anything is saved.
        Collections.swap(list(), from, to);
        save();
    }

    /**
     * Writes the records to the file, one per line. The bundled asset copy is never written.
     */
    public synchronized void save() {
        if (fromAssets) {
            return;
        }
        try (OutputStream out = new FileOutputStream(getFile())) {
            // The whole file is rewritten with a trailing newline. An empty list writes just "\n",
            // which list() reads back as no records.
            out.write((String.join("\n", list()) + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            JiePrint.print(e);
        }
    }
}
