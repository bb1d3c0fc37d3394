package com.dalledor.apps.iform.core.multiPhoto.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.exifinterface.media.ExifInterface;
import androidx.preference.PreferenceManager;

import com.dalledor.apps.iform.core.data.ZCDataField;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import timber.log.Timber;

/**
 * Turns a camera or gallery picture into the file an image element keeps: scaled to the "imageSize"
 * preference, upright (PNG) or, for the extra large size, JPEG with the source's EXIF tags.
 */
public final class FileSystem {
    private static final String[] EXIF_TAGS = {"ApertureValue", "DateTime", "ExposureTime", "Flash", "FocalLength",
            "GPSAltitude", "GPSAltitudeRef", "GPSDateStamp", "GPSLatitude", "GPSLatitudeRef", "GPSLongitude",
            "GPSLongitudeRef", "GPSProcessingMethod", "GPSTimeStamp", "ISOSpeed", "Make", "Model", "Orientation",
            "WhiteBalance"};

    private FileSystem() {
    }

    /** @return the processed file in the cache folder, or null when the picture can't be read or written */
    public static File processCapturedImg(Context context, String imgPath) {
        try {
            ZCDataField dataField = new ZCDataField();
            Bitmap bitmap = dataField.scaleBitmap(imgPath);
            if (bitmap == null)
                return null;
            boolean isJpeg = "3".equals(PreferenceManager.getDefaultSharedPreferences(context).getString("imageSize", "1"));
            File out = File.createTempFile("IMG_", isJpeg ? ".jpg" : ".png", context.getCacheDir());
            if (dataField.processBitmap(bitmap, out, imgPath))
                return out;
            FileUtils.deleteQuietly(out);
        } catch (IOException e) {
            Timber.e(e);
        }
        return null;
    }

    /** Copies the picked picture out of its provider, then processes it like a camera picture. */
    public static File processGalleryImg(Context context, Uri uri) {
        File copy = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null)
                return null;
            copy = File.createTempFile("GALLERY_", null, context.getCacheDir());
            FileUtils.copyInputStreamToFile(in, copy);
            return processCapturedImg(context, copy.getAbsolutePath());
        } catch (IOException | SecurityException e) {
            Timber.e(e);
            return null;
        } finally {
            FileUtils.deleteQuietly(copy);
        }
    }

    /** @return clockwise degrees that make the picture upright */
    public static int calcExifRotation(ExifInterface exif) {
        return exif.getRotationDegrees();
    }

    public static void copyExif(String sourcePath, String destinationPath) throws IOException {
        ExifInterface source = new ExifInterface(sourcePath);
        ExifInterface destination = new ExifInterface(destinationPath);
        for (String tag : EXIF_TAGS) {
            String value = source.getAttribute(tag);
            if (value != null)
                destination.setAttribute(tag, value);
        }
        destination.saveAttributes();
    }
}
