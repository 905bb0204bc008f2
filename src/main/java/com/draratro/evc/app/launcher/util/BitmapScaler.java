package com.draratro.evc.app.launcher.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

public class BitmapScaler {

    /**
     * Decodes the image resource, subsampled to fit the size of the given view.
     *
     * @param context the context
     * @param bitmapView the view whose size the image is scaled to
     * @param imageId the drawable resource id
     * @return the decoded bitmap, or null on failure
     */
    public static Bitmap decodeScaledBitmap(Context context, View bitmapView, int imageId) {
        // Two decodes: the first reads only the bounds, the second decodes with the computed
        // sample size. The image's shorter side is compared with the matching view side. Example:
        // an 1200x800 image in a view 400 high gives round(800/400) = 2.
        Bitmap scaledBitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inPurgeable = true;

            int scale = 1;

            BitmapFactory.decodeResource(context.getResources(), imageId, options);
            int imageHeight = options.outHeight;
            int imageWidth = options.outWidth;

            int height = bitmapView.getHeight();
            int width = bitmapView.getWidth();

            if (imageWidth > imageHeight) {
                if (imageHeight > height) {
                    scale = Math.round((float) imageHeight / (float) height);
                }
            } else if (imageHeight > imageWidth) {
                if (imageWidth > width) {
                    scale = Math.round((float) imageWidth / (float) width);
                }
            } else {
                if (imageHeight > height) {
                    scale = Math.round((float) imageHeight / (float) height);
                }
            }
            // The decoder may round this down to a power of two. A scale of 1 means full size.
            options.inSampleSize = scale;
            options.inJustDecodeBounds = false;
            scaledBitmap = BitmapFactory.decodeResource(context.getResources(), imageId, options);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }
}
