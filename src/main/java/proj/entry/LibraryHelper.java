/*
 * Persists an ordered list of library file paths and a version number through the PreferenceStore
 * singleton. Each path is stored under an indexed key, alongside a count key. getLibraries reads
 * that count and rebuilds File objects in the order saveLibraries wrote them. setLogger must be
 * called before any read or save, because each of those logs through the static logger.
 */
package proj.entry;

import java.io.File;
import java.util.ArrayList;

import proj.debug.Logger;
import proj.store.PreferenceStore;

public class LibraryHelper implements Constant {

    private static Logger logger = null;

    private static LibraryHelper instance = null;

    private LibraryHelper() {
    }

    public static LibraryHelper getInstance() {
        if (instance == null) {
            instance = new LibraryHelper();
        }
        return instance;
    }

    public static void setLogger(Logger logger) {
        LibraryHelper.logger = logger;
    }

    private String getKey(int i) {
        // For i = 2 this yields library_prefix_2.
        return String.format("library_prefix_%1$d", i);
    }

    public ArrayList<File> getLibraries() {
        ArrayList<File> files = new ArrayList<File>();
        int size = PreferenceStore.getInstance().getInt("library_count");
        for (int i = 0; i < size; i++) {
            String key = getKey(i);
            String value = PreferenceStore.getInstance().getString(key);
            files.add(new File(value));
            logger.debug("getLibrary:" + value);
        }
        logger.debug("getLibrary,size:" + size);
        return files;
    }

    public void saveLibraries(ArrayList<File> files) {
        int size = files.size();
        for (int i = 0; i < size; i++) {
            String key = getKey(i);
            String value = files.get(i).getAbsolutePath();
            PreferenceStore.getInstance().put(key, value);
            logger.debug("saveLibrary:" + value);
        }
        // Older entries at indices at or beyond the new count stay stored, but getLibraries never
        // reads them.
        PreferenceStore.getInstance().put("library_count", size);
        logger.debug("saveLibraries,size:" + size);
    }

    public int getVersion() {
        // Returns -1 before any version has been saved.
        if (!PreferenceStore.getInstance().contain("library_version")) {
            logger.warn("Share Preference has no lib ver key, use "
                    + -1);
            return -1;
        }

        int ret = PreferenceStore.getInstance().getInt("library_version");

        return ret;
    }

    public void saveVersion(int ver) {
        PreferenceStore.getInstance().put("library_version", ver);
        logger.debug("saveLibraryVersion:" + ver);
    }
}
