package androidx.exifinterface.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for AndroidX ExifInterface (androidx.exifinterface:exifinterface, which Glide needs to read
 * a picture's orientation and which is not served). It is AndroidX's backport of the framework's
 * android.media.ExifInterface, so this one hands the calls Glide makes to the framework class.
 */
public class ExifInterface {
    private final android.media.ExifInterface exif;

    public ExifInterface(InputStream inputStream) throws IOException {
        exif = new android.media.ExifInterface(inputStream);
    }

    public int getAttributeInt(String tag, int defaultValue) {
        return exif.getAttributeInt(tag, defaultValue);
    }
}
