// Stand-in for the DranoFen SDK's ScriptLoader: copies the MRAID script, a classpath resource (here
// stubs/mraid.js), into the app's files and returns the copy's path (null when it fails).
package com.dranofen.mobile360sdk.core;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ScriptLoader {

    private static final String TAG = ScriptLoader.class.getSimpleName();

    private ScriptLoader() {
    }

    static String load(Context context, String resourcePath, String fileName, AdLogger adLog) {
        File file = new File(context.getFilesDir(), fileName);
        try (InputStream in = ScriptLoader.class.getResourceAsStream(resourcePath);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException(resourcePath + " not found");
            }
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            adLog.error(TAG, "Loading the MRAID script failed: " + e.getMessage());
            return null;
        }
    }
}
