/*
 * Builds a path for a new photo or video under a shared folder inside the public Pictures
 * directory, named by the current second. It creates the folder on first use but not the file
 * itself. Callers get null when the folder cannot be made or the type is unknown, so they must
 * check before writing.
 */
package academy.secretentourage.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtils {

    /**
     * The two media types are the only values getOutputMediaFile accepts; any other int yields
     * null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;

    public static File getOutputMediaFile(int type) {

        // External sdcard location
        File mediaStorageDir = new File(
                Environment
                        .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "SecretEntourage");
        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // mkdirs can fail when external storage is missing or not writable; returning null
            // here stops callers from writing into a folder that does not exist.
            if (!mediaStorageDir.mkdirs()) {
                Log.d("SecretEntourage", "failed to create directory");
                return null;
            }
        }

        // The name only has one-second precision, so two calls in the same second return the same
        // path and the second capture overwrites the first.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir
                    .getPath()
                    + File.separator
                    + "IMG_"
                    + timeStamp
                    + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath()
                    + File.separator
                    + "VID_"
                    + timeStamp
                    + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }
}
