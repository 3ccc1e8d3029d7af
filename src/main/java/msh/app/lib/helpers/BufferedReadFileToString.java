/*
 * Caches a file's UTF-8 text by path and rereads the file only when its last-modified time differs
 * from the one recorded at the previous read. proceed finds the cached Item by path, compares the
 * times, and reloads through get when they differ. The map lives as long as the instance, so each
 * instance keeps its own cache.
 */
package msh.app.lib.helpers;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.io.FileUtils;

public class BufferedReadFileToString {
    private class Item{
        private long time; // last modify date/time
        private String result;

        public Item(){
            time = -1;
            result = null;
        }

        public long getTime() {
            return time;
        }

        public String getResult() {
            return result;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setResult(String result) {
            this.result = result;
        }
    }
    private Map<String, Item> map;

    public BufferedReadFileToString(){
        map = new TreeMap<>();
    }

    /**
     * Returns an empty string for a missing file or a directory, so callers cannot tell these
     * apart from an empty file.
     */
    public String proceed(File file) throws IOException {
        if (file.exists() && !file.isDirectory()) {
            Item item = new Item();
            String key = file.getPath(); // idea of treemap for unique file in unique location
            if (map.containsKey(key))
                item = map.get(key);

            long lmt = file.lastModified();

            if (lmt == item.getTime()) {
                return item.getResult(); // unchanged file - return prev result
            }
            else {
                item.setTime(lmt); // save last modify date/time for file
            }

            item.setResult(get(file));
            // Stores the item under its path so that the next call can compare times.
            map.put(key, item);

            return item.getResult();
        }
        return "";
    }

    private String get(File file) throws IOException {
        return FileUtils.readFileToString(file,"UTF-8");
    }
}
