package com.altero.pugpigaudio.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapUtil {

    /**
     * JPEG has no alpha channel and is lossy even at 100, so transparency does not survive a round
     * trip.
     */
    private static final int IMAGE_COMPRESS_QUALITY = 100;

    /**
     * Method to convert a Bitmap into a string (base 64)
     *
     * @param bitmap : Bitmap to convert
     * @return base 64 string, or null if bitmap is null
     */
    public static String getStringFromBitmap(Bitmap bitmap) {
        if(bitmap==null) {
            return null;
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        BitmapUtil.compress(bitmap, bytes);

        byte[] b = bytes.toByteArray();
        // DEFAULT adds line breaks, and getBitmapFromString decodes with the same flag, so the two
        // must change together.
        String encodedImage = Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage;
    }

    /**
     * Method to convert a string (base 64), into a Bitmap
     *
     * @param encodedString String to convert
     * @return Bitmap
     */
    public static Bitmap getBitmapFromString(String encodedString) {
        if (encodedString == null || encodedString.isEmpty()) {
            return null;
        } else {
            // Base64.decode throws IllegalArgumentException on malformed input. decodeByteArray
            // returns null when the bytes are not an image.
            byte[] encodeByte = Base64.decode(encodedString, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
            return bitmap;
        }
    }

    /**
     * Method to compress a Bitmap to a byte array
     *
     * @param bitmap : Bitmap to compress
     * @param byteArrayOutputStream : Byte array to populate with compressed bitmap data
     * @return true = successful compress, false = failure to compress
     */
    public static boolean compress(Bitmap bitmap, ByteArrayOutputStream byteArrayOutputStream) {
        // The bitmap must not be null; the stream receives the JPEG bytes.
        return bitmap.compress(Bitmap.CompressFormat.JPEG, IMAGE_COMPRESS_QUALITY, byteArrayOutputStream);
    }

}
