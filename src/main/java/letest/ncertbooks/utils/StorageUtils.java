/*
 * Reports the external storage state through an instance method, so callers create a StorageUtils
 * before asking.
 */
package letest.ncertbooks.utils;

import android.os.Environment;

public class StorageUtils {

    /**
     * True when external storage is mounted for reading and writing.
     */
    public boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
