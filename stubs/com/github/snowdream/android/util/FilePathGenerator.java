/*
 * Stand-in for the snowdream logging library's FilePathGenerator: names the file that Log appends
 * to when file logging is on.
 */
package com.github.snowdream.android.util;

import android.content.Context;

import java.io.File;

public abstract class FilePathGenerator {

    public abstract String getPath();

    /** A file in the given folder under the app's external files directory. */
    public static class DefaultFilePathGenerator extends FilePathGenerator {
        private final File mFile;

        public DefaultFilePathGenerator(Context context, String folder, String filename) {
            File dir = new File(context.getExternalFilesDir(null), folder);
            dir.mkdirs();
            mFile = new File(dir, filename == null ? "log.txt" : filename);
        }

        @Override
        public String getPath() {
            return mFile.getAbsolutePath();
        }
    }
}
