package com.lorvadex.android.ssm;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.FileUtils;
import android.os.SELinux;
import android.os.SystemProperties;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Class to store LorvaDex specific utility methods
 */
public class SpaceUtils {

    public static final int BASE_ICON_WIDTH = 96;
    public static final int BASE_ICON_HEIGHT = 82;
    /**
     * 22 + 96 + 22 = 140, so the base icon sits centered in the padded icon, which cropPaddedSpace
     * relies on.
     */
    public static final int BASE_ICON_SIZE = 96;
    public static final int PADDED_ICON_SIZE = 140;
    public static final int ICON_OFFSET = 22;

    private SpaceUtils() {
    }

    /**
     * Converts an Uri to an Android specific density bitmap that is limited to a certain width
     * to save memory.
     *
     * @param context a Context to use
     * @param uri     the image Uri
     * @return the bitmap decoded from the Uri or null if the Uri path is invalid
     */
    public static Bitmap decodeBitmapUri(Context context, Uri uri) {
        try {
            float density = context.getResources().getDisplayMetrics().density;

            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options newImageOptions = new BitmapFactory.Options();
            newImageOptions.inJustDecodeBounds = true;
            // This pass reads only outWidth and outHeight, without allocating pixels. It consumes
            // the stream, so the stream is closed and opened again before the real decode.
            BitmapFactory.decodeStream(in, null, newImageOptions);
            FileUtils.closeQuietly(in);

            double availableWidth = (int) (BASE_ICON_WIDTH * density);
            double availableHeight = (int) (BASE_ICON_HEIGHT * density);

            // The image is fitted into a box of 96x82 dp in pixels, keeping its aspect ratio. At
            // density 2.0 the box is 192x164, and a 1920x1080 image gives ratio max(10, 6.59) = 10
            // and a target of 192x108. Images smaller than the box get a ratio below 1 and are
            // enlarged.
            double requiredRatio = Math.max(newImageOptions.outWidth / availableWidth,
                    newImageOptions.outHeight / availableHeight);
            int reqWidth = (int) Math.round(newImageOptions.outWidth / requiredRatio);
            int reqHeight = (int) Math.round(newImageOptions.outHeight / requiredRatio);

            // inSampleSize only shrinks the decode coarsely; the exact target size comes from the
            // scaling step below.
            newImageOptions.inJustDecodeBounds = false;
            // calculation the required value for the file stream to save memory
            newImageOptions.inSampleSize = calculateInSampleSize(newImageOptions, reqWidth);

            in = context.getContentResolver()
                    .openInputStream(uri);
            Bitmap newImage = BitmapFactory.decodeStream(in, null, newImageOptions);
            FileUtils.closeQuietly(in);
            // decodeStream returns null for data it cannot decode. Scaling that null throws
            // NullPointerException, which ends in a null return.
            try {
                newImage =
                        Bitmap.createScaledBitmap(newImage,
                                reqWidth,
                                reqHeight,
                                false);
                return newImage;
            }
            catch (NullPointerException ex) {
                // the image could not be decoded
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Helper method for the aspect ratio preserved calculation of the bitmap size.
     *
     * @param options  a BitmapFactory.Options object for an image
     * @param reqWidth the expected output width
     * @return the factor to divide the source.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth) {
        // Only width is compared, and the result is never below 1. 1920 against 192 gives 10; 250
        // against 192 rounds 1.30 to 1, so no subsampling.
        int ret = 1;
        if (options.outWidth > reqWidth) {
            ret = Math.round((float) options.outWidth / reqWidth);
        }
        return ret;
    }


    /**
     * Returns the most frequent non-gray color of the bitmap, or -1 if there is none.
     */
    public static int getDominantColor(Bitmap bm) {
        int width = bm.getWidth();

        Map<Integer, Integer> histogram = new HashMap<>();

        int pixel;
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < bm.getHeight(); j++) {
                pixel = bm.getPixel(i, j);
                Integer value = histogram.get(pixel);
                if (value != null) {
                    histogram.put(pixel, value + 1);
                } else {
                    histogram.put(pixel, 1);
                }
            }
        }
        Map<Integer, Integer> sortedHistogram = sortByValue(histogram);
        // -1 is 0xFFFFFFFF, opaque white. White has equal channels and is skipped as gray, so the
        // sentinel never collides with a real result.
        int maxColor = -1;
        for(Map.Entry<Integer, Integer> entry : sortedHistogram.entrySet()) {
            int color = entry.getKey();
            int r = Color.red(color);
            int g = Color.green(color);
            int b = Color.blue(color);
            // Gray means equal red, green and blue; alpha is ignored. Among colors with equal
            // counts, the pick follows HashMap order and is not fixed.
            if (r != g || r != b || g != b) {
                maxColor = color;
                break;
            }
        }

        return maxColor;
    }

    public static Bitmap cropPaddedSpace(Bitmap paddedSpaceIcon) {
        Bitmap croppedIcon = null;
        if(paddedSpaceIcon != null) {
            float iconSize = BASE_ICON_SIZE;
            float paddedIconSize = PADDED_ICON_SIZE;
            float offset = ICON_OFFSET;
            // A 140x140 icon is cropped at (22,22) to 96x96, the centered square. Other sizes
            // scale in proportion; 280x280 gives offset 44 and size 192.
            int xOffset = (int) (paddedSpaceIcon.getWidth() * (offset / paddedIconSize));
            int yOffset = (int) (paddedSpaceIcon.getHeight() * (offset / paddedIconSize));
            int width = (int) (paddedSpaceIcon.getWidth() * (iconSize / paddedIconSize));
            int height = (int) (paddedSpaceIcon.getHeight() * (iconSize / paddedIconSize));
            croppedIcon = Bitmap.createBitmap(paddedSpaceIcon, xOffset, yOffset, width, height);
        } else {
            croppedIcon = paddedSpaceIcon;
        }
        return croppedIcon;
    }

    /**
     * Returns a LinkedHashMap ordered by descending value. The sort is stable, so equal values
     * keep the input map's iteration order. Null values throw NullPointerException.
     */
    public static <K, V extends Comparable<? super V>> Map<K, V> sortByValue(Map<K, V> map) {
        List<Map.Entry<K, V>> list =
                new LinkedList<Map.Entry<K, V>>(map.entrySet());
        Collections.sort(list,new Comparator<Map.Entry<K, V>>() {
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o2.getValue()).compareTo(o1.getValue());
            }
        });

        Map<K, V> result = new LinkedHashMap<K, V>();
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }

    /**
     * Return the Space (LorvaDex) version number, if available as set on build time.
     * If not found, we return "Unknown Version"
     * @return The Space (SecuresSpaces) version number
     */
    public static String getSsVersion() {
        return SystemProperties.get("persist.sys.ss_version", "Unknown Version");
    }

    /**
     * Checks if SELinux was set to enforcing mode.
     *
     * @return <code>true</code> if SELinux was set to enforcing mode.
     */
    public static boolean isSELinuxEnforced() {
        return SELinux.isSELinuxEnforced();
    }
}
