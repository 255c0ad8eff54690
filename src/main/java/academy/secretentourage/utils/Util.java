package academy.secretentourage.utils;

import academy.secretentourage.R;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Util functions
 */
public class Util {

    /**
     * Returns unique device id
     * @param context Context used to reach the content resolver
     * @return string unique id
     */
    public static String getDeviceId(Context context) {
        return(Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID));
    }

    /**
     * Returns screen width int
     * @return int width
     */
    public static int getScreenWidth() {
        return(Resources.getSystem().getDisplayMetrics().widthPixels);
    }

    /**
     * Return screen height int
     * @return int height
     */
    public static int getScreenHeight() {
        return(Resources.getSystem().getDisplayMetrics().heightPixels);
    }

    /**
     * Show soft keyboard
     * @param context Context used to get the input method service
     * @param view View that keybord is attached to
     */
    public static void showSoftKeyboard(Context context, View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hide soft keyboard
     * @param context Context used to get the input method service
     * @param view View that keyboard is attached to
     */
    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Create temp image file
     * @param bmp Converts bitmap to file
     * @return Temp file
     */
    public static File createTempImageFile(Context ctx, Bitmap bmp) {
        File file = new File(ctx.getCacheDir(), "SecretEntourage");
        if (!file.exists()) {
            file.mkdir();
        }
        File f = new File(file, "user-photo-" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(f);
            bmp.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
        } catch (IOException e) {
            Log.e("UPLOAD PIC", "Failed to convert image to JPEG", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("UPLOAD PIC", "Failed to close output stream", e);
            }
        }
        return(f);
    }

    public static File createTempVideoFile(Context ctx) {
        File file = new File(ctx.getCacheDir(), "SecretEntourage");
        if (!file.exists()) {
            file.mkdir();
        }
        File f = new File(file, "user-photo-" + System.currentTimeMillis() + ".mp4");
        FileOutputStream out = null;

        try {
            out = new FileOutputStream(f);
            out.flush();
        } catch (IOException e) {
            Log.e("UPLOAD VID", "Failed to lelo", e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                Log.e("UPLOAD Vid", "Failed to close output stream", e);
            }
        }
        return(f);
    }

    /**
     * Save file from a URL
     * @param url File URL
     * @param context Context
     */
    public static void saveFileFromUrl(String url, Context context) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), "SecretEntourage");
        if (!dir.exists()) {
            dir.mkdirs();
        }

        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        String fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(context.getString(R.string.downloading))
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES +
                        "/SecretEntourage", fileName + ".jpg");

        dm.enqueue(request);
    }
    /**
     * Crop image to perfect square
     * @param srcBmp Source bitmap to crop
     * @return The new square bitmap
     */
    public static Bitmap toSquaredBitmap(Bitmap srcBmp) {
        int size = Math.min(srcBmp.getWidth(), srcBmp.getHeight());
        Bitmap dstBmp = Bitmap.createBitmap(
                srcBmp,
                (srcBmp.getWidth() - size) / 2,
                (srcBmp.getHeight() - size) / 2,
                size,
                size
        );

        if (dstBmp != srcBmp) {
            srcBmp.recycle();
        }
        return dstBmp;
    }

    /**
     * Get Image Orientation
     * @param context Get internal file if needed
     * @param photoUri Uri to the image file
     * @return Device rotation
     * @throws IOException If image file is unreadable
     */
    public static int getOrientation(Context context, Uri photoUri) throws IOException {
        ExifInterface exif = new ExifInterface(FetchPath.getPath(context, photoUri));

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

        if (orientation == 0) { // no EXIF orientation, fall back to the media store
            String[] projection = { MediaStore.Images.ImageColumns.ORIENTATION };
            Cursor cursor = context.getContentResolver().query(photoUri, projection, null, null, null);

            if (cursor == null) {// this should not happen
                return 0;
            }
            if (cursor.moveToFirst()) {
                orientation = cursor.getInt(0);
            }
            cursor.close();
            return orientation;
        } else {
            return exifToDegrees(orientation);
        }
    }

    public static Bitmap getImageWithOrientation(Context context, Uri uri) throws IOException {
        final int maxSize = 720;
        int outWidth;
        int outHeight;

        InputStream inputStream = context.getContentResolver().openInputStream(uri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(inputStream, null, options);
        inputStream.close();

        int orientation = getOrientation(context, uri);

        if (orientation == 90 || orientation == 270) {
            outWidth = options.outHeight;
            outHeight = options.outWidth;
        } else {
            outWidth = options.outWidth;
            outHeight = options.outHeight;
        }

        inputStream = context.getContentResolver().openInputStream(uri);
        Bitmap result = null;
        options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        if (outWidth > maxSize || outHeight > maxSize) {
            float ratio = Math.max(outWidth / (float)maxSize, outHeight / (float)maxSize);
            options.inSampleSize = (int) ratio;
            result = BitmapFactory.decodeStream(inputStream, null, options);
        } else {
            result = BitmapFactory.decodeStream(inputStream, null, options);
        }
        inputStream.close();

        if (orientation > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(orientation);
            result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix, true);
        }

        return result;
    }

    /**
     * Exif orientation tag to degrees
     *
     * @param exifOrientation Exif tag
     * @return 0, 90, 180 or 270
     */
    private static int exifToDegrees(int exifOrientation) {
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }

        return 0;
    }
}
