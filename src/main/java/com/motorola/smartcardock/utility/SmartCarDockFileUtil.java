/*
 * Reads and writes small text values kept in this app's private files, such as the package and
 * class of the shortcut picked on the settings screen.
 */
package com.motorola.smartcardock.utility;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SmartCarDockFileUtil {
    private static final String TAG = "SmartCarDockFileUtil";

    /**
     * Returns the whole text of the private file, or null when there is no such file or it cannot
     * be read.
     */
    public static String readStringFromFile(Context context, String fileName) {
        try {
            FileInputStream in = context.openFileInput(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Exception while reading " + fileName, e);
            return null;
        }
    }

    /**
     * Replaces the private file's text with the given string.
     */
    public static void writeStringToFile(Context context, String fileName, String text) {
        try {
            FileOutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "Exception while writing " + fileName, e);
        }
    }
}
