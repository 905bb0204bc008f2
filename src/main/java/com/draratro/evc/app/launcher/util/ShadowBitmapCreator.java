package com.draratro.evc.app.launcher.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draw the shadow bitmap
 */
public class ShadowBitmapCreator {
    private int height;
    private int width;
    private int alpha;
    private String tag = "CreateBitmapImageShadow";

    /**
     * Constructor
     * Default shadow bitmap
     */
    public ShadowBitmapCreator() {
        // Default: fully opaque, with a 300x300 drawing area.
        setAlpha(0xFF);
        setHeight(300);
        setWidth(300);
    }

    /**
     * Constructor
     *
     * @param alpha opacity of the drawn image
     * @param height height of the drawing area
     * @param width width of the drawing area
     */
    public ShadowBitmapCreator(int alpha, int height, int width) {
        setAlpha(alpha);
        setHeight(height);
        setWidth(width);
    }

    /**
     * @return height of the drawing area
     */
    public int getHeight() {
        return this.height;
    }

    /**
     * Draws the input image centered on the scaled shadow image.
     *
     * @param inputImageBitmap the image to draw
     * @param shadowImageBitmap the shadow image
     * @return the new bitmap, or null on failure
     */

    public Bitmap createShadowBitmap(Bitmap inputImageBitmap, Bitmap shadowImageBitmap) {
        // The input image is fitted into 80% of each side. Example: a 300x300 area gives 240x240.
        final float DRAWAREA_RADIO = (float) 0.8;

        float scale;
        int assetHeight;
        int assetWidth;
        int drawableAreaHeightPixel;
        int drawableAreaWidthPixel;

        int height = this.getHeight();
        int width = this.getWidth();
        Bitmap newassetbitmap = null;
        Canvas canvas;

        Logger.debug(tag, "Height=" + String.valueOf(height)
                + "  Width=" + String.valueOf(width));

        // A zero height or width returns null without drawing anything.
        if (height == 0) {
            Logger.error(tag, "Draw height size 0");
        } else if (width == 0) {
            Logger.error(tag, "Draw width size 0");
        } else {
            // specify the pixel size of widget area available
            // to draw preset assets (and its shadow)
            drawableAreaHeightPixel = (int) (height * DRAWAREA_RADIO);
            drawableAreaWidthPixel = (int) (width * DRAWAREA_RADIO);

            // get height and width size of preset asset to draw:
            assetHeight = (int) inputImageBitmap.getHeight();
            assetWidth = (int) inputImageBitmap.getWidth();
            // Cross products in long pick the tighter side without dividing and without int
            // overflow. Example: a 400x200 asset in 240x240: 400*240 > 240*200, so scale = 240/400
            // = 0.6, giving 240x120.
            if ((long) assetWidth * drawableAreaHeightPixel >
                    (long) drawableAreaWidthPixel * assetHeight) {
                scale = (float) drawableAreaWidthPixel / assetWidth;
            } else {
                scale = (float) drawableAreaHeightPixel / assetHeight;
            }

            Matrix inputmatrix1 = new Matrix();
            inputmatrix1.postScale(scale, scale, 0.0f, 0.0f);
            Bitmap inputSizeBitmap = Bitmap.createBitmap(inputImageBitmap,
                    0,
                    0,
                    assetWidth,
                    assetHeight,
                    inputmatrix1,
                    true);

            // create the actual bitmap for canvas (with consideration towards
            // possible white space margins surrounding the preset asset image):
            int actualBitmapWidthSizePixel = width - drawableAreaWidthPixel
                    + inputSizeBitmap.getWidth();
            int actualBitmapHeightSizePixel = height - drawableAreaHeightPixel
                    + inputSizeBitmap.getHeight();

            // get scale factors for shadow bitmap
            float scaleX = (float) width / shadowImageBitmap.getWidth();
            float scaleY = (float) height / shadowImageBitmap.getHeight();
            Matrix matrixshadow = new Matrix();
            matrixshadow.postScale(scaleX, scaleY, 0.0f, 0.0f);
            Bitmap imageShadowSizeBitmap = Bitmap.createBitmap(shadowImageBitmap,
                    0,
                    0,
                    shadowImageBitmap.getWidth(),
                    shadowImageBitmap.getHeight(),
                    matrixshadow,
                    true);

            newassetbitmap = Bitmap.createBitmap(actualBitmapWidthSizePixel,
                    actualBitmapHeightSizePixel, Bitmap.Config.ARGB_8888);

            try {
                // bind canvas to new bitmap
                canvas = new Canvas();
                canvas.setBitmap(newassetbitmap);

            } catch (IllegalStateException  error) {
                Logger.error(tag, error.toString());

                // Returns null if the canvas cannot bind to the bitmap.
                return null;
            }
            //draw assets:
            //first set up the paint object (and enable antialias to
            //produce curves of the shadow art:
            Paint paint = new Paint();
            paint.setAntiAlias(true);

            //then draw shadow art in required size:

            float ratioWidth;
            // The ratio is 1 when width was the limiting side; that case splits the shadow into
            // top and bottom halves. Otherwise it is split into left and right halves, so the
            // shadow's edges survive a canvas smaller than the area.
            ratioWidth = inputSizeBitmap.getWidth() / (float) drawableAreaWidthPixel;

            if (ratioWidth == 1) {
                Rect shadowImageBitmapRectTOP = new Rect(
                        0,
                        0,
                        imageShadowSizeBitmap.getWidth(),
                        (newassetbitmap.getHeight() / 2));

                Rect canvasRectTOP = new Rect(
                        0,
                        0,
                        newassetbitmap.getWidth(),
                        (newassetbitmap.getHeight() / 2));
                canvas.drawBitmap(imageShadowSizeBitmap, shadowImageBitmapRectTOP, canvasRectTOP, paint);

                // The lower part takes the remainder of an odd height. Example: height 181 gives a
                // top of 90 and a delta of 91.
                int shadowPaintHeightDelta = newassetbitmap.getHeight() - newassetbitmap.getHeight() / 2;

                Rect shadowImageBitmapRectBOTTOM = new Rect(
                        0,
                        imageShadowSizeBitmap.getHeight() - shadowPaintHeightDelta,
                        imageShadowSizeBitmap.getWidth(),
                        imageShadowSizeBitmap.getHeight());

                Rect canvasRectBOTTOM = new Rect(
                        0,
                        (newassetbitmap.getHeight() / 2),
                        newassetbitmap.getWidth(),
                        newassetbitmap.getHeight());
                canvas.drawBitmap(imageShadowSizeBitmap, shadowImageBitmapRectBOTTOM, canvasRectBOTTOM, paint);
            } else {
                Rect shadowImageBitmapRectLEFT = new Rect(
                        0,
                        0,
                        newassetbitmap.getWidth() / 2,
                        imageShadowSizeBitmap.getHeight());

                Rect canvasRectLEFT = new Rect(
                        0,
                        0,
                        newassetbitmap.getWidth() / 2,
                        newassetbitmap.getHeight());
                canvas.drawBitmap(imageShadowSizeBitmap, shadowImageBitmapRectLEFT, canvasRectLEFT, paint);

                int shadowPaintWidthDelta = newassetbitmap.getWidth() - newassetbitmap.getWidth() / 2;
                Rect srcRectRight = new Rect(
                        imageShadowSizeBitmap.getWidth() - shadowPaintWidthDelta,
                        0,
                        imageShadowSizeBitmap.getWidth(),
                        imageShadowSizeBitmap.getHeight());

                Rect dstRectRight = new Rect(
                        newassetbitmap.getWidth() / 2,
                        0,
                        newassetbitmap.getWidth(),
                        newassetbitmap.getHeight());
                canvas.drawBitmap(imageShadowSizeBitmap, srcRectRight, dstRectRight, paint);
            }

            // then draw preset asset image centered in canvas:
            float pointLeft = ((newassetbitmap.getWidth() - inputSizeBitmap.getWidth()) / 2.0f) + 0.5f;
            float pointTop = ((newassetbitmap.getHeight() - inputSizeBitmap.getHeight()) / 2.0f) + 0.5f;

            // Alpha is set only after the shadow is drawn, so it applies to the input image alone.
            paint.setAlpha(alpha);
            canvas.drawBitmap(inputSizeBitmap, (int) pointLeft, (int) pointTop, paint);

            //recycle bitmaps used during the process:
            if (inputSizeBitmap != inputImageBitmap) {
                inputSizeBitmap.recycle();
            }
            if (imageShadowSizeBitmap != shadowImageBitmap) {
                imageShadowSizeBitmap.recycle();
            }
        }
        return newassetbitmap;
    }

    /**
     * set opacity of the drawn image
     *
     * @param alpha opacity, 0 to 255
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    /**
     * @return width of the drawing area
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * set the height of the drawing area
     *
     * @param height height in pixels
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * set the width of the drawing area
     *
     * @param width width in pixels
     */
    public void setWidth(int width) {
        this.width = width;
    }

}
