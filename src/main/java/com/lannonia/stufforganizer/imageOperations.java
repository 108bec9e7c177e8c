package com.lannonia.stufforganizer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Pictures of containers and items, kept as JPEG files in the app's files directory under the
 * container's or item's name.
 */
public class imageOperations {

    /**
     * Decodes the picture at path; null for a null, empty or missing path.
     */
    public static Bitmap getImageBitmap(Context context, String path) {
        if (path == null || path.isEmpty() || !new File(path).isFile()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Writes the picture under the given name and returns its absolute path, or null when it could
     * not be written.
     */
    public static String saveToInternalStorage(Context context, Bitmap bitmap, String name) {
        File file = new File(context.getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return file.getAbsolutePath();
    }

    /**
     * Moves the picture saved under oldName to newName; nothing happens when there is none.
     */
    public static void RenameFile(Context context, String oldName, String newName) {
        File oldFile = new File(context.getFilesDir(), oldName);
        if (oldFile.isFile()) {
            oldFile.renameTo(new File(context.getFilesDir(), newName));
        }
    }
}
