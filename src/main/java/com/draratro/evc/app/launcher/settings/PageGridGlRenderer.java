package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.view.MotionEvent;

import com.draratro.evc.app.launcher.util.Logger;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

/**
 * OpenGL ES 1.x renderer for the page grid.
 *
 * <p>Draws textured quads on a grid (11×11 by default) and supports selection by touch.</p>
 */
public class PageGridGlRenderer implements GLSurfaceView.Renderer {
    /**
     * Simple class to hold modelview and projection matrices read back from a {@link com.draratro.evc.app.launcher.settings.MatrixState} for use with GLU.
     */
    class MatrixState {
        public float[] modelviewMatrix = new float[16];
        public float[] projectionMatrix = new float[16];

        public MatrixState() {
        }

        /** Selects the given matrix mode and copies that matrix into {@code matrix}. */
        private void loadMatrix(com.draratro.evc.app.launcher.settings.MatrixState glState, int mode, float[] matrix) {
            // glState is left in the chosen mode after the copy; applyViewMatrices sets the mode
            // itself before every change, so the leftover mode does not leak into its updates.
            glState.setMatrixMode(mode);
            glState.getMatrix(matrix, 0);
        }

        public void loadProjection(com.draratro.evc.app.launcher.settings.MatrixState glState) {
            // Copies glStack's projection into projectionMatrix, leaving glStack in projection
            // mode.
            loadMatrix(glState, GL10.GL_PROJECTION, projectionMatrix);
        }
    }
    /**
     * Created in onSurfaceCreated and kept in step with the GL matrices by applyViewMatrices, so
     * projections can be computed without reading state back from GL; updateSelectedQuad uses it
     * every time and buildGridGeometry falls back to it after a GL error.
     */
    private com.draratro.evc.app.launcher.settings.MatrixState glStack; // GL Matrixs

    /** Screen-space quad of a grid cell; corners are top left, top right, bottom left and bottom right. */
    class TouchQuad {
        /**
         * Points are window pixels with y growing downward from the top, as in MotionEvent,
         * because the builders store viewHeight minus the y that gluProject returns.
         */
        PointF cornerA;
        PointF cornerB;
        PointF cornerC;
        PointF cornerD;

        /**
         * Tests in two stages: a bounding box, then the two side edges. The tilted view makes
         * projected cells trapezoids, so the allowed x-range at the touch height comes from
         * intersecting that height with edge A–C and edge B–D. Every bound is widened by half a
         * pixel and truncated to int, so a touch exactly on a shared border can match both
         * neighbours; handleTouch then keeps the first in row-major order.
         */
        public boolean containsPoint(float x, float y) {
            float left = cornerA.x;
            float minX = (cornerC.x < left) ? cornerC.x : left;
            float right = cornerB.x;
            float maxX = (cornerD.x > right) ? cornerD.x : right;
            // The vertical range uses A and C only; B and D project to the same heights because
            // each row's corners share model y and z and the view rotates only about the x axis.
            float top = cornerA.y;
            float bottom = cornerC.y;
            // is the point within the quad's bounding box?
            if ((int) (top - 0.5f) <= y && (int) (bottom + 0.5) >= y
                    && (int) (minX - 0.5f) <= x && (int) (maxX + 0.5) >= x) {
                // left edge (A-C) as y = slope * x + intercept
                float leftSlope;
                // A zero dx means a vertical edge; slope is set to 0 as a flag and the x at the
                // touch height then falls back to cornerA.x instead of dividing. An edge whose
                // real slope is 0 also takes that fallback.
                if (cornerC.x - cornerA.x != 0) {
                    leftSlope = (cornerC.y - cornerA.y) / (cornerC.x - cornerA.x);
                } else {
                    leftSlope = 0;
                }
                // Example: A=(100,50), C=(90,150) gives slope 100/-10 = -10 and intercept 50 -
                // 100*(-10) = 1050; at y=100 the edge x is (100-1050)/-10 = 95, halfway between
                // the corners.
                float leftIntercept = cornerA.y - cornerA.x * leftSlope;
                // right edge (B-D)
                float rightSlope;
                if (cornerD.x - cornerB.x != 0) {
                    rightSlope = (cornerD.y - cornerB.y) / (cornerD.x - cornerB.x);
                } else {
                    rightSlope = 0;
                }
                float rightIntercept = cornerB.y - cornerB.x * rightSlope;
                // x of both edges at the height of the point
                float leftX = leftSlope != 0 ? (y - leftIntercept) / leftSlope : cornerA.x;
                // Solving y = slope*x + intercept for x gives each edge's x at the touch height; a
                // zero slope uses the top corner's x.
                float rightX = rightSlope != 0 ? (y - rightIntercept) / rightSlope : cornerB.x;
                // Continuing the example, leftX 95 gives a lower bound of (int)94.5 = 94, so a
                // touch at x=94 still counts.
                if ((int) (leftX - 0.5f) <= x && (int) (rightX + 0.5f) >= x) {
                    return true;
                }
            }
            return false;
        }
    }

    static final int[] opaqueAlphas = {255, 255, 255, 255, 255, 255, 255,
            255, 255, 255, 255, 255, 255, 255, 255, 255};

    /**
     * Middle row and column, rowCount/2 and columnCount/2, set by resetScales; the marker labels
     * count distance from these.
     */
    private int centerRow;
    private int centerCol;
    /**
     * Ones and tens digits of the selection's distance from the centre, written by updateDigits;
     * they stay stale until updateDigits runs after a selection change.
     */
    private int rowOnes, rowTens, colOnes, colTens;

    private FloatBuffer gridVertexBuffer;
    private FloatBuffer gridTexCoordBuffer;
    private FloatBuffer gridPositionBuffer;
    private FloatBuffer selectorVertexBuffer;
    private FloatBuffer selectorTexCoordBuffer;
    private FloatBuffer highlightVerticesBuffer;
    private FloatBuffer highlightTexCoordsBuffer;
    private FloatBuffer leftArrowAVerticesBuffer;
    private FloatBuffer leftArrowATexCoordsBuffer;
    private FloatBuffer leftArrowBVerticesBuffer;
    private FloatBuffer leftArrowBTexCoordsBuffer;
    private FloatBuffer rightArrowAVerticesBuffer;
    private FloatBuffer rightArrowATexCoordsBuffer;
    private FloatBuffer rightArrowBVerticesBuffer;
    private FloatBuffer rightArrowBTexCoordsBuffer;
    private FloatBuffer rightArrowCVerticesBuffer;
    private FloatBuffer rightArrowCTexCoordsBuffer;
    private FloatBuffer pageLabelVertices;
    private FloatBuffer titleVertices;
    /**
     * Screen-pixel quad of the selector image on the selected cell, replaced on each
     * updateSelection once the selector buffer exists.
     */
    private TouchQuad selectedQuad;
    /**
     * Model-space position of the title: x of row 0's last cell and y 0, both set by
     * buildTitleBuffers.
     */
    private float titleOffsetX;
    private float titleOffsetY;

    /**
     * The default 11×11 grid starts with cell (5,5) selected, which is its centre.
     */
    private final int defaultColumnCount = 11;
    private final int defaultRowCount = 11;
    private final int defaultSelectedCol = 5;
    private final int defaultSelectedRow = 5;

    final int COORDS_PER_VERTEX = 3;
    final int VERTICES_PER_QUAD = 4;
    final int COORDS_PER_TEX = 2;
    final int IMAGE_TEXTURE_COUNT = 9;
    final int SLOT_COUNT = 17;
    final int SLOT_0 = 0;
    final int SLOT_1 = 1;
    final int SLOT_2 = 2;
    final int SLOT_3 = 3;
    final int SLOT_4 = 4;
    final int SLOT_5 = 5;
    final int SLOT_6 = 6;
    final int SLOT_7 = 7;
    final int SLOT_0A = 0;
    final int SLOT_1A = 1;
    final int SLOT_2A = 2;
    final int SLOT_3A = 3;
    final int SLOT_4A = 4;
    final int SLOT_5A = 5;
    final int SLOT_6A = 6;
    final int SLOT_7A = 7;
    final int SLOT_8A = 8;
    final int SLOT_9A = 9;

    /**
     * Reference view size in pixels; the 0.93125 used throughout equals GL_PW/REF_W (298/320) and
     * 0.90756303 equals GL_PH/REF_H (216/238).
     */
    final int REF_W = 320;
    final int REF_H = 238;
    /**
     * REF_W/REF_H = 320/238. onSurfaceChanged multiplies the view ratio by 0.74375, which is
     * 238/320, so aspect is the view's ratio relative to this reference and is 1 at 320×238.
     */
    final float REF_ASPECT = 1.3445379f;
    /**
     * Stays 1 until onSurfaceChanged; it is the ratio given to the perspective projection and also
     * divides orthographic x placements and widths, so arrows and the overlay keep their shape on
     * wider views.
     */
    float aspect = 1.0f;
    final int GL_PW = 298;
    final int GL_PH = 216;
    final int GL_PWH = 10;
    final int GL_PWH6 = 6;

    final int GL_ZEROA = 100;
    final int GL_ZEROB = 100;
    final int GL_IMG = 64;
    final int GL_IMGATOT = 64;
    final int GL_LABEL_WIDTH = 100;
    final int GL_TEXT_HEIGHT = 64;
    final int GL_FONTSIZE = 0;
    final int GL_PAGE_TEXT_MAX = -63;
    final int GL_FONTSIZEA = 63;
    final int GL_PAGE_TEXT_MAXA = -94;
    final int GL_FONTSIZEB = 94;
    final int GL_PAGE_TEXT_MAXB = -110;
    final int GL_FONTSIZEC = 110;

    /**
     * Twice 0.93125 and twice 0.90756303: the full extent of gridVertexData, across which
     * buildGridGeometry spreads cell centres.
     */
    final float GL_FTR = 1.8625f;	// グリッドの幅
    final float GL_FTZ = 1.8151261f;	// グリッドの高さ
    /**
     * Inset of the outer cell centres from the grid edge in half-view units: 0.0625 is 10/160
     * (GL_PWH) and 0.05042017 is 6/119 (GL_PWH6) of the reference view.
     */
    final float GL_MOD = 0.0625f;
    final float GL_MODY = 0.05042017f;

    final float GL_IX = 0.40336135f;
    final float GL_IY = 0.625f;
    final float GL_IZA = 0.84033614f;
    final float GL_IXA = 0.4f;
    final float GL_IYA = 0.53781515f;
    final float GL_FONTSIZE2 = 52f;
    final float GL_IZB = 0.325f;
    final float GL_IXB = 0.625f;
    final float GL_IYB = 0.53781515f;

    /**
     * Arrow centres in orthographic units; the x values are divided by aspect when drawn.
     */
    final float LOWER_ARROW_Y = -0.5294118f;
    final float UPPER_ARROW_Y = 0.5294118f;
    final float UPPER_ARROW_LEFT_X = -0.5875f;
    final float UPPER_ARROW_RIGHT_X = 0.5875f;
    final float LOWER_ARROW_LEFT_X = -0.6875f;
    final float LOWER_ARROW_RIGHT_X = 0.6875f;
    final float GL_ARK_WIDTH = 8f;	// 矢印画像の幅
    final float GL_ARK_HEIGHT = 18f;	// 矢印画像の高さ
    final float GL_USARK_XA = 0f;
    final float GL_USARK_YA = 0f;
    final float GL_USARK_XB = 0.067226894f;
    final float GL_USARK_YB = 0.15126051f;
    final float GL_ARK_X = 0f;
    final float GL_ARK_Y = 0f;

    /* 座標 */
    final float[] starBgVertexDataAlt = new float[]{
            -0.93125f, 0.90756303f, 0.0f,
            -0.93125f, -0.90756303f, 0.0f,
            0.93125f, -0.90756303f, 0.0f,
            0.93125f, 0.90756303f, 0.0f
    };
    /**
     * Vertex order top-left, bottom-left, top-right, bottom-right suits the four-vertex triangle
     * strip in drawTexturedQuad; the matching texture arrays list (0,0),(0,1),(1,0),(1,1) in the
     * same order, putting v=0 on the top edge.
     */
    final float[] gridVertexData = new float[]{
            -0.93125f, 0.90756303f, 0.0f,
            -0.93125f, -0.90756303f, 0.0f,
            0.93125f, 0.90756303f, 0.0f,
            0.93125f, -0.90756303f, 0.0f
    };
    final float[] gridTexCoordData = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };

    final float[] markerColorData = new float[] {
            0.0f, 0.0f, 0.0f, 1.0f,
            0.28f, 0.33f, 0.35f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    /* 座標 */
    final float[] reticleVertexData = {
            -0.93125f, 0.0f, 0.0f,
            0.93125f, 0.0f, 0.0f,
            0.0f, 0.90756303f, 0.0f,
            0.0f, -0.90756303f, 0.0f,
    };

    /**
     * Selector square centred on the cell point, in the same units as gridVertexData: 0.3125 is
     * 50/160 and 0.42016807 is 50/119.
     */
    final float[] selectorVertexData = {
            -0.3125f, 0.42016807f, 0.0f,
            -0.3125f, -0.42016807f, 0.0f,
            0.3125f, 0.42016807f, 0.0f,
            0.3125f, -0.42016807f, 0.0f
    };

    /**
     * Full-texture coordinates shared by the selector and all five arrow buffers.
     */
    final float[] unitTexCoordData = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };

    /**
     * Only element 1, the top y 0.53781515, is read: the label builders start their stacked text
     * lines from it, and it equals the top of the highlight quad from buildMarkerBuffers.
     */
    final float[] labelOriginData = {
            -0.2f, 0.53781515f, 0.0f,
            -0.2f, 0.0f, 0.0f,
            0.2f, 0.53781515f, 0.0f,
            0.2f, 0.0f, 0.0f
    };
    final float[] highlightTexCoordData = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };

    /* 座標 */
    final float[] arrowVertexDataAlt = {
            -0.2f, 0.47058827f, 0.0f,
            -0.2f, -0.15126051f, 0.0f,
            0.2f, 0.60504204f, 0.0f,
            0.2f, -0.15126051f, 0.0f
    };
    /* 座標 */
    final float[] arrowVertexData = {
            -0.3125f, 0.26890758f, 0.0f,
            -0.3125f, -0.26890758f, 0.0f,
            0.3125f, 0.26890758f, 0.0f,
            0.3125f, -0.26890758f, 0.0f
    };

    /**
     * Surface size in pixels, 0 until onSurfaceChanged; many builders divide by half of these
     * values, so they must not run earlier.
     */
    private float viewWidth = 0;
    private float viewHeight = 0;
    /**
     * False makes onDrawFrame rebuild geometry and refresh the selection; setGridSize clears it
     * when a count changes.
     */
    boolean gridBuilt = false;
    /**
     * Set through setHighlighted; it lifts the overlay anchor by overlayOffset in updateSelection
     * and switches the selector to texture 1 at 50% alpha.
     */
    boolean highlighted = false;
    /**
     * Gates both the perspective selector and the orthographic highlight overlay in onDrawFrame.
     */
    private boolean showOverlay = false;
    private int columnCount = defaultColumnCount;
    private int rowCount = defaultRowCount;
    private int selectedCol = defaultSelectedCol;
    private int selectedRow = defaultSelectedRow;
    /**
     * Model-space centre of the selected cell, copied from gridPositions; drawSelector translates
     * here.
     */
    private float selectorOffsetX = 0.0f;
    private float selectorOffsetY = 0.0f;
    private float selectorOffsetZ = 0.0f;
    /**
     * Selected cell centre in normalized device coordinates (-1..1, y up), the anchor of the
     * highlight overlay and the input of updateArrowFlags.
     */
    private float selectorNdcX = 0.0f;
    private float selectorNdcY = 0.0f;
    /**
     * View transform applied to both the GL matrices and glStack in applyViewMatrices; the
     * rotation about x tilts the grid plane, which is why touch areas project to trapezoids.
     */
    private float viewRotationX = -27.0f;
    /**
     * 1 in landscape and REF_W/width in portrait, applied as a uniform x/y scale in both
     * projections.
     */
    float viewScale = 1.0f;
    private float viewTranslateX = 0.0f;
    private float viewTranslateY = -0.13f;
    private float viewTranslateZ = -3f;

    /* Texture IDs for images and labels */
    private int[] textureIds = new int[9];
    /**
     * Seventeen text textures: indices 0–6 hold the resource strings and 7–16 the digits 0–9;
     * labelRects and labelTextureCoords use the same indices, so digit d is entry d+7 everywhere.
     */
    private int[] labelTextureIds = new int[17];
    private final int IMAGE_ICON_ID = 0;
    private final int IMAGE_FRAM_ID = 1;
    private final int IMAGE_LABEL_X0_ID = 2;
    private final int IMAGE_ALLEVIA_ID = 3;
    private final int IMAGE_LABEL_UP_ID = 4;
    private final int IMAGE_LABEL_DOWN_ID = 5;
    private final int NUMBER_LABEL_COUNT = 10;
    private final int DIGIT_COUNT = 2;
    private final int MARKER_ROW = 0;
    private final int MARKER_COLUMN = 1;

    /* 矢印ボタン用変数 */
    private float leftArrowAScale = 1.0f;
    /**
     * leftArrowA/B are drawn as the two upper arrows and rightArrowA/B/C as the lower left, middle
     * and right ones; each alpha drops to 0.5 when updateArrowFlags finds the selector under that
     * arrow.
     */
    private float leftArrowBScale = 1.0f;
    private float rightArrowAScale = 1.0f;
    private float rightArrowBScale = 1.0f;
    private float rightArrowCScale = 1.0f;
    private float leftArrowAAlpha = 1.0f;
    private float leftArrowBAlpha = 1.0f;
    private float rightArrowAAlpha = 1.0f;
    private float rightArrowCAlpha = 1.0f;
    private float rightArrowBAlpha = 1.0f;

    private final float textureSize = 32f;
    /**
     * Upward shift in normalized units applied to the overlay anchor while highlighted.
     */
    private float overlayOffset = 0.26890758f;
    /**
     * Pixel margin added outside the outermost cells' touch quads by buildGridGeometry.
     */
    private int borderPixels = 0;

    private Context context;
    /**
     * Cell centres as flat x,y,z triples in row-major order, so cell (col,row) starts at
     * (row*columnCount+col)*3; cleared and refilled by buildGridGeometry.
     */
    private ArrayList<Float> gridPositions;
    /**
     * Window coordinates from gluProject for the same cells at the same indices, with y measured
     * up from the bottom of the view.
     */
    private ArrayList<Float> gridScreenPositions;
    /**
     * One touch quad per cell at index row*columnCount+col, the order handleTouch scans.
     */
    private ArrayList<TouchQuad> cellQuads;
    /**
     * Pixel bounds of each loaded text, appended in load order; the label builders read sizes from
     * it, so it must be filled before onSurfaceChanged builds buffers.
     */
    private ArrayList<Rect> labelRects;
    private ArrayList<FloatBuffer> labelTextureCoords;

    /**
     * Second index 0 is the upper text line, used for the row distance, and 1 the line below, used
     * for the column distance. rowLabelBuffers slot 0 is the centre label and slots 1–4 the
     * direction words; columnLabelBuffers and cellLabelBuffers hold, for each digit 0–9, the
     * ones-digit and tens-digit positions.
     */
    private FloatBuffer[][] rowLabelBuffers;
    private FloatBuffer[][] columnLabelBuffers;
    private FloatBuffer[][] cellLabelBuffers;

    PageGridGlRenderer(Context context) {
        this.context = context;
        borderPixels = this.context.getResources().getDimensionPixelSize(2131099883);
        gridPositions = new ArrayList<>();
        gridScreenPositions = new ArrayList<>();
        cellQuads = new ArrayList<>();
        labelRects = new ArrayList<>();
        labelTextureCoords = new ArrayList<>();
        rowLabelBuffers = new FloatBuffer[5][2];
        columnLabelBuffers = new FloatBuffer[10][2];
        cellLabelBuffers = new FloatBuffer[10][2];
        // The dimension is in pixels; dividing by 119, half of REF_H, expresses it in normalized
        // half-height units of the reference view.
        overlayOffset = context.getResources().getDimensionPixelSize(2131099858) / 119.0f;
    }

    /**
     * float型配列をfloat型バッファに.
     */
    private FloatBuffer toFloatBuffer(float[] data) {

        // Direct, native-order storage is needed because GL reads the floats straight from native
        // memory, at 4 bytes each; rewinding to 0 matters because the GL pointer calls read from
        // the buffer's current position.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(data.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        FloatBuffer buffer = byteBuffer.asFloatBuffer();
        buffer.put(data);
        buffer.position(0);

        return buffer;

    }

    /**
     * 透視投影の視錐台を設定.
     * @param m
     * @param degrees
     * @param ratio
     * @param zNearest
     * @param zFarthest
     */
    public static void applyPerspective(com.draratro.evc.app.launcher.settings.MatrixState m, float degrees, float ratio, float zNearest, float zFarthest) {

        // Multiplying by π/360 gives half the field of view in radians, so size is the near
        // plane's half-height: 45° and zNearest 1 give tan 22.5° ≈ 0.414, a frustum of
        // ±0.414*ratio by ±0.414. This matches GLU.gluPerspective, so glStack mirrors the GL
        // projection.
        float size = zNearest * (float) Math.tan(degrees * (Math.PI / 360.0));
        m.frustum(-size * ratio, size * ratio, -size, size, zNearest,
                zFarthest);

    }

    /** 指定のテキストをテクスチャに設定 */
    private void loadLabelTexture(GL10 gl, String text, int textureName, int index) {

        // The texture is bound first because texImage2D fills whichever texture is bound; the
        // blend settings here are global state that stays on for later draws.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textureName);

        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setTypeface(Typeface.DEFAULT_BOLD);

        // Indices 0 and 1, drawn as the title and page label, take the first colour; all other
        // strings and every digit take the second. The text size is the same in both branches.
        if((0 <= index)&&(index < 2)) {
            paint.setTextSize(context.getResources().getDimensionPixelSize(2131099728));
            paint.setColor(context.getResources().getColor(2131034123));
        } else {
            paint.setTextSize(context.getResources().getDimensionPixelSize(2131099728));
            paint.setColor(context.getResources().getColor(2131034116));
        }

        // テキスト描画に必要な情報を取得
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Height runs from top to bottom of the font metrics, so the box covers the font's full
        // vertical extent, not just this text's ink.
        float x = paint.measureText(text);
        float y = (fm.bottom - fm.top);

        // テキストの描画範囲を保持
        Rect labelRect = new Rect(0, 0, (int) x, (int)y);
        // Appending keeps labelRects and labelTextureCoords in step with the texture index, which
        // every label builder relies on.
        labelRects.add(labelRect);

        // テキストが収まる2のべき乗サイズの正方形テクスチャを生成
        int bitmapWidth = nextPowerOfTwo(2, (int) x);
        // Example: 70×30 text gives 128 and 32; the larger side wins, giving a 128×128 bitmap.
        int bitmapHeight = nextPowerOfTwo(2, (int) y);

        if(bitmapWidth < bitmapHeight) {
            bitmapWidth = bitmapHeight;
        }else {
            bitmapHeight = bitmapWidth;
        }

        // ビットマップ作成
        Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // The baseline sits |ascent| below the top, so the text fills the bitmap's top-left
        // corner, where the texture coordinates below point.
        c.drawText(text, 0, Math.abs(fm.ascent), paint);

        //生成したキャンバスをテクスチャとして設定
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

        // テクスチャフィルタ設定
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        // drawTexturedQuad resets the minification filter to GL_LINEAR before each draw, so this
        // mipmap filter is replaced when the label is first drawn.
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR_MIPMAP_LINEAR);

        // ビットマップは不要なので渡した直後に解放
        bitmap.recycle();

        // 縦横のスケール値を作成
        float texX = x / bitmapWidth;
        // Fraction of the square texture the text covers, e.g. 70/128 ≈ 0.547 by 30/128 ≈ 0.234,
        // so the quad samples only the drawn area.
        float texY = y / bitmapHeight;

        // Ordered top-left, bottom-left, top-right, bottom-right to match the vertex order of
        // every label quad.
        float[] texture = {
                0.0f, 0.0f,
                0.0f, texY,
                texX, 0.0f,
                texX, texY
        };

        labelTextureCoords.add(toFloatBuffer(texture));
    }

    /* スケーリング用変数の初期化 */
    private void resetScales() {
        // Integer halves round down, so 10 columns put the centre at index 5, with five columns
        // before it and four after.
        centerRow = rowCount / 2;
        centerCol = columnCount / 2;
        leftArrowAScale = 1.0f;
        leftArrowBScale = 1.0f;
        rightArrowAScale = 1.0f;
        rightArrowCScale = 1.0f;
        rightArrowBScale = 1.0f;
        rightArrowBScale = 1.0f;
    }

    /**
     * Returns early before buildGridGeometry has run; selectedRow and selectedCol must already lie
     * inside the grid, which setSelection and setGridSize ensure by clamping.
     */
    private synchronized void updateSelection() {
        if (gridPositions.size() == 0) {
            return;
        }

        int rows = selectedRow * columnCount * 3;
        // Example: row 2, column 3 in an 11-column grid gives 2*33 + 3*3 = 75, the x entry of that
        // cell's triple.
        int index = selectedCol * 3 + rows;
        selectorOffsetX = gridPositions.get(index + 0);
        selectorOffsetY = gridPositions.get(index + 1);
        selectorOffsetZ = gridPositions.get(index + 2);
        // Pixel to normalized x: subtract half the width and divide by it, so 0 maps to -1 and
        // viewWidth to 1.
        selectorNdcX = (gridScreenPositions.get(index + 0) - viewWidth / 2) / (viewWidth / 2);
        // gluProject's y is already measured from the bottom, and the expression reduces to (y -
        // h/2)/(h/2); on a 720-high view y=540 gives 0.5.
        selectorNdcY = (-(viewHeight - gridScreenPositions.get(index + 1)) + viewHeight / 2) / (viewHeight / 2);
        if (highlighted) selectorNdcY += overlayOffset;
        // The overlay quad reaches GL_IYA above the anchor, so capping the anchor at 1 - GL_IYA ≈
        // 0.462 keeps it on screen, whether highlighted or not.
        if (selectorNdcY + GL_IYA > 1f) selectorNdcY = 1f - GL_IYA;

        // Both helpers read the values computed just above, so they must run after them.
        updateSelectedQuad();
        updateArrowFlags();
    }
    private synchronized void updateSelectedQuad() {
        // The selector buffer exists only after onSurfaceChanged builds it, so the first
        // updateSelection on a new surface returns here, and onSurfaceChanged calls
        // updateSelection again afterwards.
        if (selectorVertexBuffer == null) return;
        int[] viewport = new int[4];
        float[] modelMatrix = new float[16];
        float[] projMatrix = new float[16];
        float[] vertices = new float[12];
        MatrixState matrixState = new MatrixState();

        /*** 最新のmodelview、projection、viewportを取得 ***/
        viewport[0] = 0;
        viewport[1] = 0;
        viewport[2] = (int)viewWidth;
        viewport[3] = (int)viewHeight;
        // Matrices come from glStack rather than GL, so they reflect the last applyViewMatrices;
        // resetMatrices changes only GL, leaving glStack on the perspective view.
        matrixState.loadProjection(glStack);
        matrixState.loadMatrix(glStack, GL10.GL_MODELVIEW, modelMatrix);
        matrixState.loadMatrix(glStack, GL10.GL_PROJECTION, projMatrix);

        // Get the coordinates of the 4 vertices of the selector image.
        for (int i = 0; i < vertices.length; i++)
            vertices[i] = selectorVertexBuffer.get(i);

        // Translate vertices to selected grid cell coordinates.
        int rows = selectedRow * (columnCount * 3);
        int index = selectedCol * 3 + rows;
        // Only x and y are offset; cell centres and the selector quad both lie at z 0.
        vertices[0] += gridPositions.get(index + 0);
        vertices[1] += gridPositions.get(index + 1);
        vertices[3] += gridPositions.get(index + 0);
        vertices[4] += gridPositions.get(index + 1);
        vertices[6] += gridPositions.get(index + 0);
        vertices[7] += gridPositions.get(index + 1);
        vertices[9] += gridPositions.get(index + 0);
        vertices[10] += gridPositions.get(index + 1);

        float[] coordA = new float[4];
        float[] coordB = new float[4];
        float[] coordC = new float[4];
        float[] coordD = new float[4];

        // Project vertices to screen position and store the new vertices.
        GLU.gluProject(vertices[0], vertices[ 1], vertices[ 2], modelMatrix, 0, projMatrix, 0, viewport, 0, coordA, 0);
        // Vertex 1 (bottom-left) goes to C and vertex 2 (top-right) to B, turning strip order TL,
        // BL, TR, BR into TouchQuad's A, B, C, D.
        GLU.gluProject(vertices[3], vertices[ 4], vertices[ 5], modelMatrix, 0, projMatrix, 0, viewport, 0, coordC, 0);
        GLU.gluProject(vertices[6], vertices[ 7], vertices[ 8], modelMatrix, 0, projMatrix, 0, viewport, 0, coordB, 0);
        GLU.gluProject(vertices[9], vertices[10], vertices[11], modelMatrix, 0, projMatrix, 0, viewport, 0, coordD, 0);

        TouchQuad newQuad = new TouchQuad();
        // Subtracting from viewHeight flips GL's bottom-up y into the top-down frame of touch
        // events.
        newQuad.cornerA = new PointF(coordA[0], viewHeight - coordA[1]);
        newQuad.cornerB = new PointF(coordB[0], viewHeight - coordB[1]);
        newQuad.cornerC = new PointF(coordC[0], viewHeight - coordC[1]);
        newQuad.cornerD = new PointF(coordD[0], viewHeight - coordD[1]);

        // Set selected cell's quad object to calculated object.
        selectedQuad = newQuad;
    }

    /**
     * 中央の行/列から選択セルまでの距離を1の位と10の位に分ける。
     */
    private void updateDigits() {
        // Example: centre 5 and row 2 give offset 3, ones 3 and tens 0; in a 25-row grid, centre
        // 12 and row 0 give 12, ones 2 and tens 1. The extra % 10 keeps tens within the ten digit
        // slots for offsets of 100 or more.
        int rowOffset = Math.abs(centerRow - selectedRow);
        rowOnes = rowOffset % 10;  // 1の位
        rowTens = rowOffset / 10 % 10; // 10の位
        int columnOffset = Math.abs(centerCol - selectedCol);
        colOnes = columnOffset % 10; // 1の位
        colTens = columnOffset / 10 % 10; // 10の位
    }
    /** Dims the arrows that the selector overlaps. */
    private void updateArrowFlags() {
        // upper left arrow
        if ((selectorNdcY > 0.26050422f) &&
                (selectorNdcX < -0.27499998f)) {
            // The tests use the anchor from updateSelection, so a highlighted selection is
            // compared at its lifted height.
            leftArrowAAlpha = .5f;
        } else {
            leftArrowAAlpha = 1.0f;
        }
        // upper right arrow
        if ((selectorNdcY > 0.26050422f) &&
                (selectorNdcX > 0.27499998f)) {
            leftArrowBAlpha = .5f;
        } else {
            leftArrowBAlpha = 1.0f;
        }
        // lower left arrow
        if ((selectorNdcY < -0.26050422f) &&
                (selectorNdcX < -0.6875f / aspect + 0.3125f)) {
            // The bound is the lower left arrow's centre x as placed by drawLowerArrows plus
            // 0.3125: with aspect 1 it is -0.6875 + 0.3125 = -0.375, and it moves inward on wider
            // views.
            rightArrowAAlpha = .5f;
        } else {
            rightArrowAAlpha = 1.0f;
        }
        // lower middle arrow
        if ((selectorNdcY < -0.26050422f)
                && (selectorNdcX >= -0.3125f)
                && (selectorNdcX <= 0.3125f)) {
            // The middle arrow sits at x 0, so any low anchor within ±0.3125 of the centre dims
            // it.
            rightArrowBAlpha = .5f;
        } else {
            rightArrowBAlpha = 1.0f;
        }
        // lower right arrow
        if ((selectorNdcY < -0.26050422f) &&
                (selectorNdcX > 0.6875f / aspect - 0.3125f)) {
            // Mirror of the lower left test: with aspect 1 the anchor must exceed 0.375.
            rightArrowCAlpha = .5f;
        } else {
            rightArrowCAlpha = 1.0f;
        }
    }

    /**
     * タイトル文字の座標を計算
     */
    private synchronized void buildTitleBuffers(GL10 gl) {
        // Builds a quad turned a quarter turn: the text's pixel width, scaled by 1.3, becomes the
        // y extent and its height the x extent. With the texture order in labelTextureCoords, the
        // text's start sits at +y and its top faces +x, so it reads downward.
        float[] posX = new float[12];

        if (gridPositions.size() != 0) {
            // Index of row 0's last cell, whose x places the title beside the rightmost column.
            int index = (columnCount - 1) * 3;
            // Both lists are filled in the same loop, so checking the screen list also bounds the
            // read from gridPositions.
            if (index >= gridScreenPositions.size()) {
                Logger.warn("GL", "OutOfIndex = " + index);
                return;
            }
            titleOffsetX = gridPositions.get(index);
            titleOffsetY = 0;
            titleOffsetY += 0;
        }

        // Width and height are normalized by the opposite half-dimension because the quad is
        // rotated.
        float width = labelRects.get(0).width() / (viewHeight / 2.0f) * 1.3f;
        posX[0] = labelRects.get(0).height() / (viewWidth / 2.0f) * 1.3f;
        posX[1] = width / 2;
        posX[2] = 0;

        posX[3] = 0;
        posX[4] = posX[1];
        posX[5] = 0;

        posX[6] = posX[0];
        posX[7] = -(width / 2);
        posX[8] = 0;

        posX[9] = posX[3];
        posX[10] = posX[7];
        posX[11] = 0;

        titleVertices = toFloatBuffer(posX);
    }

    /**
     * Depth and alpha tests are on only around this draw, so everything drawn later stacks purely
     * by draw order.
     */
    private void drawGridLines(GL10 gl) {

        gl.glEnable(GL10.GL_ALPHA_TEST);
        gl.glEnable(GL10.GL_DEPTH_TEST);

        // One textured quad over gridVertexData with image texture 3; the cell count does not
        // change this geometry, only the cell positions from buildGridGeometry.
        drawTexturedQuad(gl, gridVertexBuffer, gridTexCoordBuffer, textureIds, 3);

        // 色をリセット
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        gl.glDisable(GL10.GL_ALPHA_TEST);
        gl.glDisable(GL10.GL_DEPTH_TEST);
    }

    private void drawHighlightOverlay(GL10 gl) {
        // Works in the orthographic -1..1 view: every element is placed at the normalized anchor
        // selectorNdcX/Y and scaled by viewScale around it.
        resetMatrices(gl);

        gl.glDisable(GL10.GL_DEPTH_TEST);

        gl.glScalef(viewScale * 1f, viewScale * 1f, 1f);

        resetMatrices(gl);

        // Translate to the selected cell.
        gl.glTranslatef(selectorNdcX, selectorNdcY, 0f);
        gl.glScalef(viewScale * 1f, viewScale * 1f, 1f);

        // Reset view color.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);

        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        // Texture 2 on the quad from buildMarkerBuffers, which rises from the anchor to GL_IYA and
        // spans ±0.2/aspect.
        drawTexturedQuad(gl, highlightVerticesBuffer, highlightTexCoordsBuffer, textureIds, 2);

        // The transform is rebuilt so the markers share the highlight quad's frame.
        resetMatrices(gl);

        // Translate to the selected cell.
        gl.glTranslatef(selectorNdcX, selectorNdcY, 0f);
        gl.glScalef(viewScale * 1f, viewScale * 1f, 1f);

        // Draw row and column markers of the selected cell.
        drawColumnMarkers(gl, selectedRow);
        // The first call takes the row and writes on the upper text line, the second takes the
        // column and writes on the line below; both read digits from updateDigits.
        drawRowMarkers(gl, selectedCol);

        // Reset view color.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * Page毎のラベルを描画
     * @param gl
     */
    private void drawPageLabel(GL10 gl){
        // Runs under the perspective view; gridPositions.get(1) is row 0's y, so the label's
        // bottom edge sits at the top row's height. gridPositions must be non-empty, which
        // onDrawFrame ensures by rebuilding before this point.
        gl.glTranslatef(0f, gridPositions.get(1), 0f);
        float density = context.getResources().getDisplayMetrics().density;
        drawTexturedQuad(gl, pageLabelVertices, labelTextureCoords.get(1), labelTextureIds, 1);
    }

    /**
     * タイトル文字を描画
     * @param gl
     */
    private void drawTitleLabel(GL10 gl) {
        // This translation stays in effect until the next matrix reset, which is why onDrawFrame
        // reapplies the view after the title.
        gl.glTranslatef(titleOffsetX, titleOffsetY, 0f);
        float density = context.getResources().getDisplayMetrics().density;
        drawTexturedQuad(gl, titleVertices, labelTextureCoords.get(0), labelTextureIds, 0);
    }

    /**
     * 上段の矢印を描画
     * @param gl
     */
    private void drawUpperArrows(GL10 gl) {
        // Each arrow starts from a fresh orthographic matrix, scaled by viewScale and shifted by
        // viewTranslateY as in the view transform.
        resetMatrices(gl);
        gl.glScalef(viewScale * 1f, viewScale * 1f , 1f);
        gl.glTranslatef(0, viewTranslateY, 0f);

        // Alpha in the current colour fades the textured arrow, since the default texture
        // environment multiplies texture by colour.
        gl.glColor4f(1.0f, 1.0f, 1.0f, leftArrowAAlpha);
        // upper left arrow
        gl.glTranslatef(UPPER_ARROW_LEFT_X / aspect, UPPER_ARROW_Y, 0f);
        // Dividing both the x offset and x scale by aspect keeps arrows from stretching: with
        // aspect 1.322 (1280×720) the left arrow centre moves from -0.5875 to about -0.444.
        gl.glScalef(leftArrowAScale / aspect, leftArrowAScale, leftArrowAScale);
        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        drawTexturedQuad(gl, leftArrowAVerticesBuffer, leftArrowATexCoordsBuffer, textureIds, 4);

        resetMatrices(gl);
        gl.glScalef(viewScale * 1f, viewScale * 1f , 1f);
        gl.glTranslatef(0, viewTranslateY, 0f);

        gl.glColor4f(1.0f, 1.0f, 1.0f, leftArrowBAlpha);
        // upper right arrow
        gl.glTranslatef(UPPER_ARROW_RIGHT_X / aspect, UPPER_ARROW_Y, 0f);
        gl.glScalef(leftArrowBScale / aspect, leftArrowBScale, leftArrowBScale);

        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        drawTexturedQuad(gl, leftArrowBVerticesBuffer, leftArrowBTexCoordsBuffer, textureIds, 5);

        // Resets the colour so the dimming alpha does not carry into later draws.
        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * 下段の矢印を描画
     * @param gl
     */
    private void drawLowerArrows(GL10 gl) {

        // Same pattern as drawUpperArrows for three arrows with textures 6, 7 and 8; the middle
        // arrow keeps x 0.
        resetMatrices(gl);
        gl.glScalef(viewScale * 1f, viewScale * 1f , 1f);
        gl.glTranslatef(0, viewTranslateY, 0f);

        gl.glColor4f(1.0f, 1.0f, 1.0f, rightArrowAAlpha);
        // lower left arrow
        gl.glTranslatef(LOWER_ARROW_LEFT_X / aspect, LOWER_ARROW_Y, 0f);
        gl.glScalef(rightArrowAScale / aspect, rightArrowAScale, rightArrowAScale);

        gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ZERO);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        drawTexturedQuad(gl, rightArrowAVerticesBuffer, rightArrowATexCoordsBuffer, textureIds, 6);

        resetMatrices(gl);
        gl.glScalef(viewScale * 1f, viewScale * 1f , 1f);
        gl.glTranslatef(0, viewTranslateY, 0f);

        gl.glColor4f(1.0f, 1.0f, 1.0f, rightArrowBAlpha);
        // lower middle arrow
        gl.glTranslatef(0f, LOWER_ARROW_Y, 0f);
        gl.glScalef(rightArrowBScale / aspect, rightArrowBScale, rightArrowBScale);

        drawTexturedQuad(gl, rightArrowBVerticesBuffer, rightArrowBTexCoordsBuffer, textureIds, 7);

        resetMatrices(gl);
        gl.glScalef(viewScale * 1f, viewScale * 1f , 1f);
        gl.glTranslatef(0, viewTranslateY, 0f);

        gl.glColor4f(1.0f, 1.0f, 1.0f, rightArrowCAlpha);
        // lower right arrow
        gl.glTranslatef(LOWER_ARROW_RIGHT_X / aspect, LOWER_ARROW_Y, 0f);
        gl.glScalef(rightArrowCScale / aspect, rightArrowCScale, rightArrowCScale);

        drawTexturedQuad(gl, rightArrowCVerticesBuffer, rightArrowCTexCoordsBuffer, textureIds, 8);

        gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
    }

    /**
     * @return 1 when highlighting was turned on, 2 when it was turned off, -1 when unchanged
     */
    public int setHighlighted(boolean h) {
        // Returns 1 for off to on, 2 for on to off and -1 when unchanged. The anchor lift applies
        // at the next updateSelection, while drawSelector reads the flag every frame, so the
        // selector texture switches at once.
        int result = 1;

        if(!highlighted && h) {
            highlighted = h;
        } else if(highlighted && !h) {
            highlighted = h;
            result = 2;
        } else {
            highlighted = h;
            result = -1;
        }

        return result;
    }

    /** 選択されている列と行を取得 */
    public Point getSelectedPoint() {
        // x is the column and y the row.
        return new Point(selectedCol, selectedRow);
    }

    /**
     * 行ラベル座標を設定する
     * @param bufferIndex　ラベルテキスト指定用のインデクス
     * @param slotIndex 　ラベルを設定対象の座標ID
     */
    void buildRowLabelBuffers(int bufferIndex, int slotIndex) {
        // Pixel dimensions become normalized units by dividing by half the view size; the label's
        // width and height are also divided by viewScale because drawHighlightOverlay scales by
        // viewScale before drawing, so the text keeps its pixel size.
        float offsetXA = context.getResources().getDimensionPixelSize(2131099897) / (viewHeight / 2.0f);
        float offsetXB = context.getResources().getDimensionPixelSize(2131099898) / (viewHeight / 2.0f);
        float viewOffsetAX = (context.getResources().getDimensionPixelSize(2131099864)/viewScale) / (viewWidth / 2.0f);
        float viewOffsetBX = (context.getResources().getDimensionPixelSize(2131099865)/viewScale) / (viewWidth / 2.0f);
        float labelWidth = (labelRects.get(bufferIndex).width()/viewScale) / (viewWidth / 2.0f);
        float labelHeight = (labelRects.get(bufferIndex).height()/viewScale) / (viewHeight / 2.0f);

        float rowPos[] = new float[12];

        // Reduces to (A - B)/2 - labelWidth for the two horizontal offsets A and B, so each word
        // label is right-aligned at (A - B)/2. Example: on a 640-wide view, 40 and 20 px give
        // 0.125 and 0.0625, a right edge at 0.03125, and a 32 px label starts at -0.06875.
        rowPos[0] = (viewOffsetAX + viewOffsetBX)/2f - viewOffsetBX - labelWidth;
        rowPos[1] = (labelOriginData[1] - offsetXA);
        rowPos[2] = 0f;
        rowPos[3] = rowPos[0];
        rowPos[4] = rowPos[1] - labelHeight;
        rowPos[5] = 0f;
        rowPos[6] = rowPos[0] + labelWidth;
        rowPos[7] = rowPos[1];
        rowPos[8] = 0f;
        rowPos[9] = rowPos[6];
        rowPos[10] = rowPos[4];
        rowPos[11] = 0f;

        FloatBuffer newBuffer = toFloatBuffer(rowPos);
        // The upper line serves drawColumnMarkers; the array is then moved down by the label
        // height plus the second offset for the drawRowMarkers line.
        rowLabelBuffers[slotIndex][0] = newBuffer;

        rowPos[1] = rowPos[4] - offsetXB;
        rowPos[4] = rowPos[1] - labelHeight;
        rowPos[7] = rowPos[1];
        rowPos[10] = rowPos[4];

        newBuffer = toFloatBuffer(rowPos);
        rowLabelBuffers[slotIndex][1] = newBuffer;
    }

    /**
     * Each call multiplies onto the matrix, so vertices are rotated, then translated, then scaled.
     * Any change must be made in both halves, or hit testing through glStack will disagree with
     * the drawing.
     */
    void applyViewMatrices(GL10 gl) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // The ratio passed is aspect, the view ratio divided by REF_ASPECT, not the raw
        // width/height.
        GLU.gluPerspective(gl, 45.0f, aspect, 1.0f, 5.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glScalef(viewScale * 1f, viewScale * 1f , 1f);
        gl.glTranslatef(viewTranslateX, viewTranslateY, viewTranslateZ);
        gl.glRotatef(viewRotationX, 1.0f, 0.0f, 0.0f);

        /*** Update GLU modelview and projection matrices. ***/
        glStack.setMatrixMode(GL10.GL_PROJECTION);
        glStack.loadIdentity();
        applyPerspective(glStack, 45.0f, aspect, 1.0f, 5.0f);
        glStack.setMatrixMode(GL10.GL_MODELVIEW);
        glStack.loadIdentity();
        glStack.scale(viewScale * 1f, viewScale * 1f , 1f);
        glStack.translate(viewTranslateX, viewTranslateY, viewTranslateZ);
        glStack.rotate(viewRotationX, 1.0f, 0.0f, 0.0f);
    }

    /**
     * 列マーキング処理
     * @param row
     */
    void drawColumnMarkers(GL10 gl, int row) {
        // Picks labels by the row's side of the centre: equal draws label 4 alone; a smaller index
        // draws label 2 and a larger one label 3, each followed by the ones digit and, when
        // non-zero, the tens digit. Example: row 2 with centre 5 draws label 2 and digit 3 from
        // columnLabelBuffers[3][0]. The texture index always equals the labelTextureCoords index.
        if( row == centerRow ) {
            drawTexturedQuad(gl, rowLabelBuffers[0][0], labelTextureCoords.get(4), labelTextureIds, 4);
        } else if( row < centerRow ) {
            drawTexturedQuad(gl, rowLabelBuffers[3][0], labelTextureCoords.get(2), labelTextureIds, 2);
            drawTexturedQuad(gl, columnLabelBuffers[rowOnes][0], labelTextureCoords.get(rowOnes + 7), labelTextureIds, rowOnes + 7);
            if(rowTens != 0) {
                drawTexturedQuad(gl, cellLabelBuffers[rowTens][0], labelTextureCoords.get(rowTens + 7), labelTextureIds, rowTens + 7);
            }
        } else if( row > centerRow ) {
            drawTexturedQuad(gl, rowLabelBuffers[4][0], labelTextureCoords.get(3), labelTextureIds, 3);
            drawTexturedQuad(gl, columnLabelBuffers[rowOnes][0], labelTextureCoords.get(rowOnes + 7), labelTextureIds, rowOnes + 7);
            if(rowTens != 0) {
                drawTexturedQuad(gl, cellLabelBuffers[rowTens][0], labelTextureCoords.get(rowTens + 7), labelTextureIds, rowTens + 7);
            }
        }
    }

    /**
     * テキストや画像を描画する処理
     * @param gl
     * @param vertices
     * @param texCoords
     * @param texIds
     * @param texId
     */
    void drawTexturedQuad(GL10 gl, FloatBuffer vertices, FloatBuffer texCoords, int[] texIds, int texId) {
        /* クライアント側の設定 */
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
        gl.glEnable(GL10.GL_TEXTURE_2D);

        /* テクスチャの関連付け */
        gl.glActiveTexture(GL10.GL_TEXTURE0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texIds[texId]);

        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

        /* ポインタの設定(UV, 座標) */
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoords);
        // Strip order TL, BL, TR, BR yields triangles TL-BL-TR and BL-TR-BR, which cover the quad.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);

        /* 描画 */
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);

        // Texturing is switched off again after each quad.
        gl.glDisable(GL10.GL_TEXTURE_2D);
    }

    /**
     * Touch coordinates are view-relative with y downward, matching the cell quads. Cells are
     * scanned row by row and the first match wins, so a touch on a shared border goes to the upper
     * or left cell. A miss leaves the selection unchanged but still refreshes the derived
     * positions.
     */
    public synchronized boolean handleTouch(MotionEvent event) {
        boolean touchInGrid = false;
        float touchX = event.getX();
        float touchY = event.getY();
        int index = 0;

        // Before geometry exists there is nothing to hit, and updateSelection returns early as
        // well.
        if (cellQuads.size() == 0) { updateSelection(); return touchInGrid; }

        for (int y = 0; y < rowCount; y++) {
            for (int x = 0; x < columnCount; x++) {
                index = columnCount * y + x;
                touchInGrid = cellQuads.get(index).containsPoint(touchX, touchY);
                if (touchInGrid) {
                    selectedCol = x;
                    selectedRow = y;
                    updateSelection();
                    // Digits are refreshed only on a hit, since a miss does not change the
                    // selection.
                    updateDigits();
                    return touchInGrid;
                }
            }
        }
        updateSelection();

        return touchInGrid;
    }


    /**
     * Places the ones digit for digit labelIndex using the size of label bufferIndex. viewOffsetX
     * sums both horizontal offsets, so halving it right-aligns the digit at (A + B)/2, B to the
     * right of the word labels' edge at (A - B)/2.
     */
    void buildColumnLabelBuffers(int bufferIndex, int labelIndex) {
        float offsetXA = context.getResources().getDimensionPixelSize(2131099897) / (viewHeight / 2.0f);
        float offsetXB = context.getResources().getDimensionPixelSize(2131099898) / (viewHeight / 2.0f);
        float viewOffsetX = (context.getResources().getDimensionPixelSize(2131099864) / (viewWidth / 2.0f)
                + context.getResources().getDimensionPixelSize(2131099865) / (viewWidth / 2.0f)) / viewScale;
        float labelWidth = (labelRects.get(bufferIndex).width()/viewScale) / (viewWidth / 2.0f);
        float labelHeight = (labelRects.get(bufferIndex).height()/viewScale) / (viewHeight / 2.0f);

        float colPos[] = new float[12];

            colPos[0] = viewOffsetX/2f - labelWidth;
            colPos[1] = labelOriginData[1] - offsetXA;
            colPos[2] = 0f;
            colPos[3] = colPos[0];
            colPos[4] = colPos[1] - labelHeight;
            colPos[5] = 0f;
            colPos[6] = colPos[0] + labelWidth;
            colPos[7] = colPos[1];
            colPos[8] = 0f;
            colPos[9] = colPos[6];
            colPos[10] = colPos[4];
            colPos[11] = 0f;

        FloatBuffer newBuffer = toFloatBuffer(colPos);
        columnLabelBuffers[labelIndex][0] = newBuffer;

        // Moved down by the same step the word labels use, so each digit stays on its word's line.
        colPos[1] = colPos[4] - offsetXB;
        colPos[4] = colPos[1] - labelHeight;
        colPos[7] = colPos[1];
        colPos[10] = colPos[4];

        newBuffer = toFloatBuffer(colPos);
        columnLabelBuffers[labelIndex][1] = newBuffer;
    }

    /**
     * Sets an identity orthographic view over -1..1 on both axes, so coordinates are normalized
     * device units. Only GL changes; glStack keeps the perspective view that updateSelectedQuad
     * needs.
     */
    void resetMatrices(GL10 gl) {
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluOrtho2D(gl, -1.0f, 1.0f, -1.0f, 1.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        gl.glScalef(1f, 1f , 1f);
        gl.glTranslatef(0f, 0f, 0f);
        gl.glRotatef(0f, 1.0f, 0.0f, 0.0f);
    }

    /**
     * 行マーキング処理
     * @param col
     */
    void drawRowMarkers(GL10 gl, int col) {
        // Counterpart for columns on the lower line: labels 5 and 6 for smaller and larger indices
        // and 4 at the centre, followed by colOnes and colTens.
        if( col == centerCol ) {
            drawTexturedQuad(gl, rowLabelBuffers[0][1], labelTextureCoords.get(4), labelTextureIds, 4);
        } else if( col < centerCol ) {
            drawTexturedQuad(gl, rowLabelBuffers[1][1], labelTextureCoords.get(5), labelTextureIds, 5);
            drawTexturedQuad(gl, columnLabelBuffers[colOnes][1], labelTextureCoords.get(colOnes + 7), labelTextureIds, colOnes + 7);
            if(colTens != 0) {
                drawTexturedQuad(gl, cellLabelBuffers[colTens][1], labelTextureCoords.get(colTens + 7), labelTextureIds, colTens + 7);
            }
        } else if( col > centerCol ) {
            drawTexturedQuad(gl, rowLabelBuffers[2][1], labelTextureCoords.get(6), labelTextureIds, 6);
            drawTexturedQuad(gl, columnLabelBuffers[colOnes][1], labelTextureCoords.get(colOnes + 7), labelTextureIds, colOnes + 7);
            if(colTens != 0) {
                drawTexturedQuad(gl, cellLabelBuffers[colTens][1], labelTextureCoords.get(colTens + 7), labelTextureIds, colTens + 7);
            }
        }
    }

    public void setOverlayVisible(boolean visible) {
        showOverlay = visible;
    }

    /**
     * Places the tens digit with its right edge one width of label 7 (the digit 0) left of the
     * ones digit's right edge, so the two digits abut when the ones digit is as wide as 0.
     */
    void buildCellLabelBuffers(int bufferIndex, int labelBufferIndex) {
        float offsetXA = context.getResources().getDimensionPixelSize(2131099897) / (viewHeight / 2.0f);
        float offsetXB = context.getResources().getDimensionPixelSize(2131099898) / (viewHeight / 2.0f);
        float viewOffsetX = (context.getResources().getDimensionPixelSize(2131099864) / (viewWidth / 2.0f)
                + context.getResources().getDimensionPixelSize(2131099865) / (viewWidth / 2.0f)) / viewScale;
        float offsetLabelOne = (labelRects.get(bufferIndex).width()/viewScale) / (viewWidth / 2.0f);
        float offsetLabelTen = (labelRects.get(7).width()/viewScale) / (viewWidth / 2.0f);
        float labelHeight = (labelRects.get(bufferIndex).height()/viewScale) / (viewHeight / 2.0f);

        float colPos[] = new float[12];

        colPos[0] = viewOffsetX/2f - offsetLabelTen - offsetLabelOne;
        colPos[1] = labelOriginData[1] - offsetXA;
        colPos[2] = 0f;
        colPos[3] = colPos[0];
        colPos[4] = colPos[1] - labelHeight;
        colPos[5] = 0f;
        colPos[6] = colPos[0] + offsetLabelOne;
        colPos[7] = colPos[1];
        colPos[8] = 0f;
        colPos[9] = colPos[6];
        colPos[10] = colPos[4];
        colPos[11] = 0f;

        FloatBuffer newBuffer = toFloatBuffer(colPos);
        cellLabelBuffers[labelBufferIndex][0] = newBuffer;

        colPos[1] = colPos[4] - offsetXB;
        colPos[4] = colPos[1] - labelHeight;
        colPos[7] = colPos[1];
        colPos[10] = colPos[4];

        newBuffer = toFloatBuffer(colPos);
        cellLabelBuffers[labelBufferIndex][1] = newBuffer;
    }

    /*******************************************
     * 画像読み込みとテクスチャIDの割当て
     *******************************************/
    void loadIconTextures(GL10 gl) {
        // Upload order fixes the indices the draw code uses: 0 and 1 for the selector (normal,
        // highlighted), 2 for the highlight overlay, 3 for the grid, 4–5 for the upper arrows and
        // 6–8 for the lower left, middle and right arrows.
        int[] imageIDs = {
                2131165212,
                2131165213,
                2131165256,
                2131165207,
                2131165203,
                2131165204,
                2131165205,
                2131165208,
                2131165206,
        };

        gl.glGenTextures(9, textureIds, 0);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Decodes at the resource's own pixel size, without density scaling.
        opts.inScaled = false;
        Bitmap bitmap;
        for (int i = 0; i < 9; i++) {
            // Bitmapから画像を読み出しておく
            bitmap = BitmapFactory.decodeResource(context.getResources(), imageIDs[i], opts);

            // テクスチャ作成
            gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[i]);

            //作成したテクスチャをOpenGLに渡す
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

            // テクスチャフィルタ設定
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_REPEAT);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_REPEAT);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);

            // ビットマップは不要なので渡した直後に解放
            bitmap.recycle();
        }

    }

    // numberが収まる2のべき乗の数字を計算
    int nextPowerOfTwo(int i, int number) {
        // Doubles i until the pair (i, 2i) brackets number and returns the upper end: from 2 with
        // number 37 it tries 4, 8, 16, 32 and returns 64, while 32 returns exactly 32. The
        // smallest result is 4, and the search ends only once a bracket contains number, which
        // requires number ≥ i.
        int result = i * 2;

        if(i <= number && number <= result) {
            result = i * 2;
        } else {
            result = nextPowerOfTwo(result, number);
        }

        return result;
    }

    void loadLabelTextures(GL10 gl) {
        // The index given to loadLabelTexture chooses the colour and fixes the slot in labelRects
        // and labelTextureCoords.
        int i = 0;
        labelTextureCoords.clear();
        int[] labelIds = new int[] {
                2131558551,
                2131558550,
                2131558542,
                2131558548,
                2131558541,
                2131558547,
                2131558549
        };
        String[] numberString = new String[] {
                "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"
        };

        // All seventeen names are generated up front: seven strings plus ten digits.
        gl.glGenTextures(17, labelTextureIds, 0);

        for(int j = 0; j < labelIds.length; j ++ ) {
            loadLabelTexture(gl, context.getResources().getString(labelIds[j]), labelTextureIds[j], j);
        }

        for(; i < numberString.length; i ++ ) {
            loadLabelTexture(gl, numberString[i], labelTextureIds[labelIds.length + i], labelIds.length + i);
        }
    }



    /**
     * Updates grid resolution (col, row)
     */
    public synchronized void setGridSize(int col, int row) {
        // Scales the selection to keep its relative place, rounding to nearest and clamping to the
        // last index: going from 11 to 21 columns with column 5 gives 21/11*5 + 0.5 ≈ 10.05, so
        // column 10. col and row must be positive. Clearing gridBuilt makes the next onDrawFrame
        // rebuild geometry and refresh selection and digits.
        if (columnCount != col) {
            selectedCol = Math.min((int)(((float)col) / columnCount * selectedCol + 0.5f), col - 1);
            if (columnCount < 0) columnCount = 1;
            else columnCount = col;
            gridBuilt = false;
        }
        if (rowCount != row) {
            selectedRow = Math.min((int)(((float)row) / rowCount * selectedRow + 0.5f), row - 1);
            if (rowCount < 0) rowCount = 1;
            else rowCount = row;
            gridBuilt = false;
        }
        if (!gridBuilt) {
            resetScales();
        }
    }
    /**
     * Builds grid positions and calculates screen positions and touch response area.
     *
     * @param gl OpenGL context
     */
    synchronized void buildGridGeometry(GL10 gl) {
        // Reads the live viewport and matrices from GL, so the view must be applied first, as
        // onSurfaceChanged and onDrawFrame do.
        int[] viewport = new int[4];
        float[] modelMatrix = new float[16];
        float[] projMatrix = new float[16];

        gridBuilt = true;

        // Used to calculate the screen coordinates of each grid image.
        float[] winPos = new float[4];

        MatrixState matrixState = new MatrixState();

        if (gl instanceof GL11) {
            GL11 gl11 = (GL11)gl;
            gl11.glGetIntegerv(GL11.GL_VIEWPORT, viewport, 0);
            gl11.glGetFloatv(GL11.GL_MODELVIEW_MATRIX, modelMatrix, 0);
            gl11.glGetFloatv(GL11.GL_PROJECTION_MATRIX, projMatrix, 0);

            int error = gl.glGetError();
            // After a GL error the arrays are refilled from the surface size and glStack, which
            // holds the same view.
            if (error != 0) {
                Logger.error("GL", String.format("GL Error code %d: %s", error, GLU.gluErrorString(error)));

                /*** Use full view size and the tracked matrices instead. ***/
                viewport[0] = 0;
                viewport[1] = 0;
                viewport[2] = (int)viewWidth;
                viewport[3] = (int)viewHeight;

                matrixState.loadProjection(glStack);
                matrixState.loadMatrix(glStack, GL10.GL_MODELVIEW, modelMatrix);
                matrixState.loadMatrix(glStack, GL10.GL_PROJECTION, projMatrix);
            }
        } else {
            Logger.error("GL", "GL11 non");
        }
        // Clear existing grid data.
        gridPositions.clear();
        gridScreenPositions.clear();
        cellQuads.clear();

        // Calculate x/y position of each cell based on cell size.
        float cellWidth = (GL_FTR - 2.0f * GL_MOD) / (columnCount - 1);
        // Centres are spread evenly between edges inset by GL_MOD and GL_MODY, so counts below 2
        // leave a zero divisor. For 11 columns the pitch is (1.8625 - 0.125)/10 = 0.17375 and x
        // runs from -0.86875 to 0.86875; rows step about 0.1714 down from about 0.857.
        float cellHeight = (GL_FTZ - 2.0f * GL_MODY) / (rowCount - 1);

        for (int y = 0; y < rowCount; y++) {
            for (int x = 0; x < columnCount; x++) {
                float xx = -0.93125f + x * cellWidth + GL_MOD;
                // Row 0 is the top row; y falls as the row index grows.
                float yy = 0.90756303f - y * cellHeight - 0.0f - GL_MODY;
                gridPositions.add(xx);
                gridPositions.add(yy);
                gridPositions.add(0f);

                // Project grid item coordinates to screen coordinates.
                GLU.gluProject(xx, yy, 0f, modelMatrix, 0, projMatrix, 0, viewport, 0, winPos, 0);

                // The projected triple keeps the same index as gridPositions.
                gridScreenPositions.add(winPos[0]);
                gridScreenPositions.add(winPos[1]);
                gridScreenPositions.add(winPos[2]);
            }
        }

        // Outer cells get their touch area extended by the border size.
        float edgeWidth = borderPixels / (viewWidth / 2.0f);
        // The border margin is converted with half the view size and added in model space before
        // projection.
        float edgeHeight = borderPixels / (viewHeight / 2.0f);

        for (int row = 0; row < rowCount; row++) {
            float bottomEdge;
            float topEdge;
            // Only the top row extends upward and the bottom row downward; inner rows end exactly
            // half a pitch from their centres.
            if (row == 0) {
                bottomEdge = 0;
                topEdge = edgeHeight;
            } else if (row == rowCount - 1) {
                bottomEdge = edgeHeight;
                topEdge = 0;
            } else {
                bottomEdge = 0;
                topEdge = 0;
            }

            for (int col = 0; col < columnCount; col++) {
                int index = columnCount * 3 * row + col * 3;
                float rightEdge;
                float leftEdge;
                if (col == 0) {
                    rightEdge = 0;
                    leftEdge = edgeWidth;
                } else if (col == columnCount - 1) {
                    rightEdge = edgeWidth;
                    leftEdge = 0;
                } else {
                    rightEdge = 0;
                    leftEdge = 0;
                }

                // Calculate touch quad corners.
                float xTopLeft = gridPositions.get(index + 0) - (cellWidth / 2 + leftEdge);
                // Each quad reaches half a pitch from the centre on every side, so neighbouring
                // quads share edges and leave no gaps between cells.
                float yTopLeft = gridPositions.get(index + 1) + (cellHeight / 2 + topEdge);
                float zTopLeft = gridPositions.get(index + 2);
                float xTopRight = gridPositions.get(index + 0) + (cellWidth / 2 + rightEdge);
                float yTopRight = gridPositions.get(index + 1) + (cellHeight / 2 + topEdge);
                float zTopRight = gridPositions.get(index + 2);
                float xBottomLeft = gridPositions.get(index + 0) - (leftEdge + cellWidth / 2);
                float yBottomLeft = gridPositions.get(index + 1) - (cellHeight / 2 + bottomEdge);
                float zBottomLeft = gridPositions.get(index + 2);
                float xBottomRight = gridPositions.get(index + 0) + (rightEdge + cellWidth / 2);
                float yBottomRight = gridPositions.get(index + 1) - (cellHeight / 2 + bottomEdge);
                float zBottomRight = gridPositions.get(index + 2);

                float[] topLeft = new float[4];
                float[] topRight = new float[4];
                float[] bottomLeft = new float[4];
                float[] bottomRight = new float[4];

                // Project vertices to screen position and store the new vertices.
                GLU.gluProject(xTopLeft, yTopLeft, zTopLeft, modelMatrix, 0, projMatrix, 0, viewport, 0, topLeft, 0);
                GLU.gluProject(xTopRight, yTopRight, zTopRight, modelMatrix, 0, projMatrix, 0, viewport, 0, topRight, 0);
                GLU.gluProject(xBottomLeft, yBottomLeft, zBottomLeft, modelMatrix, 0, projMatrix, 0, viewport, 0, bottomLeft, 0);
                GLU.gluProject(xBottomRight, yBottomRight, zBottomRight, modelMatrix, 0, projMatrix, 0, viewport, 0, bottomRight, 0);

                TouchQuad quad = new TouchQuad();
                // Flipped into the touch-event orientation that containsPoint works in.
                quad.cornerA = new PointF(topLeft[0], viewHeight - topLeft[1]);
                quad.cornerB = new PointF(topRight[0], viewHeight - topRight[1]);
                quad.cornerC = new PointF(bottomLeft[0], viewHeight - bottomLeft[1]);
                quad.cornerD = new PointF(bottomRight[0], viewHeight - bottomRight[1]);

                cellQuads.add(quad);
            }
        }
    }

    /**
     * Clamps each index to 0..count-1; the extra check keeps 0 when a count is 0. The method
     * itself is not synchronized, but updateSelection is.
     */
    public void setSelection(int col, int row) {

        if ( col >= columnCount ) {
            selectedCol = columnCount - 1;
            if (selectedCol < 0) selectedCol = 0;
        } else if ( col < 0 ) {
            selectedCol = 0;
        } else {
            selectedCol = col;
        }
        if ( row >= rowCount ) {
            selectedRow = rowCount - 1;
            if (selectedRow < 0) selectedRow = 0;
        } else if ( row < 0 ) {
            selectedRow = 0;
        } else {
            selectedRow = row;
        }
        updateSelection();
        // Digits are recomputed here as well, since updateSelection does not do it.
        updateDigits();

    }
    /**
     * Must follow buildGridGeometry, since it copies the current cell centres into
     * gridPositionBuffer.
     */
    void buildGridBuffers(GL10 gl) {

        gridVertexBuffer = toFloatBuffer(gridVertexData);
        gridTexCoordBuffer = toFloatBuffer(gridTexCoordData);

        float[] positions = new float[gridPositions.size()];

        int i = 0;
        for (Float position : gridPositions) {
            positions[i++] = position;
        }
        gridPositionBuffer = toFloatBuffer(positions);

    }

    void buildSelectorBuffers(GL10 gl) {
        selectorVertexBuffer = toFloatBuffer(selectorVertexData);
        selectorTexCoordBuffer = toFloatBuffer(unitTexCoordData);
    }

    void buildMarkerBuffers(GL10 gl) {
        float poly[] = new float[12];
        // Highlight quad standing on the anchor: bottom 0, top GL_IYA, x from -0.2/aspect to
        // 0.2/aspect, about ±0.151 with aspect 1.322.
        poly[0] = -0.2f / aspect;
        poly[1] = 0.53781515f;
        poly[2] = 0.0f;
        poly[3] = poly[0];
        poly[4] = 0.0f;
        poly[5] = 0.0f;
        poly[6] = poly[0] + 0.4f / aspect;
        poly[7] = poly[1];
        poly[8] = 0.0f;
        poly[9] = poly[6];
        poly[10] = 0.0f;
        poly[11] = 0.0f;

        highlightVerticesBuffer = toFloatBuffer(poly);
        highlightTexCoordsBuffer = toFloatBuffer(highlightTexCoordData);
    }
    void buildArrowBuffers(GL10 gl) {

        leftArrowAVerticesBuffer = toFloatBuffer(arrowVertexData);
        leftArrowATexCoordsBuffer = toFloatBuffer(unitTexCoordData);
        leftArrowBVerticesBuffer = toFloatBuffer(arrowVertexData);
        leftArrowBTexCoordsBuffer = toFloatBuffer(unitTexCoordData);

        rightArrowAVerticesBuffer = toFloatBuffer(arrowVertexData);
        rightArrowATexCoordsBuffer = toFloatBuffer(unitTexCoordData);
        rightArrowBVerticesBuffer = toFloatBuffer(arrowVertexData);
        rightArrowBTexCoordsBuffer = toFloatBuffer(unitTexCoordData);

        rightArrowCVerticesBuffer = toFloatBuffer(arrowVertexData);
        rightArrowCTexCoordsBuffer = toFloatBuffer(unitTexCoordData);

    }

    /**
     * Builds column, row, and cell label buffers.
     * @param gl
     */
    void buildRowMarkerBuffers(GL10 gl) {
        // Builds the centre label (label 4) centred on the anchor, then the direction words and
        // digit positions. Each slot is sized from the label drawn in it: slots 1 and 2 from
        // labels 5 and 6 for columns, slots 3 and 4 from labels 2 and 3 for rows.
        float pixelOffsetX = context.getResources().getDimensionPixelSize(2131099897) / (viewHeight / 2.0f);
        float pixelOffsetY = context.getResources().getDimensionPixelSize(2131099898) / (viewHeight / 2.0f);
        int labelIndex = 4;
        float[] positions = new float[12];
        float textLabelWidth = (labelRects.get(labelIndex).width()/viewScale) / (viewWidth / 2.0f);
        float textLabelHeight = (labelRects.get(labelIndex).height()/viewScale) / (viewHeight / 2.0f);

        positions[0] = -textLabelWidth / 2f;
        positions[1] = (labelOriginData[1] - pixelOffsetX);
        positions[2] = 0f;
        positions[3] = positions[0];
        positions[4] = positions[1] - textLabelHeight;
        positions[5] = 0f;
        positions[6] = positions[0] + textLabelWidth;
        positions[7] = positions[1];
        positions[8] = 0f;
        positions[9] = positions[6];
        positions[10] = positions[4];
        positions[11] = 0f;

        FloatBuffer newBuffer = toFloatBuffer(positions);
        rowLabelBuffers[0][0] = newBuffer;

        // The lower line starts one label height plus the second offset below the upper one, as in
        // the other builders.
        positions[1] = positions[4] - pixelOffsetY;
        positions[4] = positions[1] - textLabelHeight;
        positions[7] = positions[1];
        positions[10] = positions[4];

        newBuffer = toFloatBuffer(positions);
        rowLabelBuffers[0][1] = newBuffer;
        buildRowLabelBuffers(5, 1);
        buildRowLabelBuffers(6, 2);
        buildRowLabelBuffers(2, 3);
        buildRowLabelBuffers(3, 4);

        // Digit d's ones and tens positions are sized from label d+7, that digit's texture.
        for (int i = 0; i < 10; i++) {
            buildColumnLabelBuffers(i + 7, i);
            buildCellLabelBuffers(i + 7, i);
        }
    }
    /**
     * Builds text label buffers for the page number panel.
     * @param gl
     */
    void buildPageLabelBuffers(GL10 gl) {

        // Enlarges the page label by 1.5 and centres it on x 0 with its bottom at y 0, so the
        // translation in drawPageLabel sets its bottom edge.
        float textLabelWidth = (labelRects.get(1).width()/viewScale) / (viewWidth / 2.0f);
        float textLabelHeight = (labelRects.get(1).height()/viewScale) / (viewHeight / 2.0f);
        textLabelWidth *= 1.5f;
        textLabelHeight *= 1.5f;

        float[] positions = new float[12];
        positions[0] = -textLabelWidth / 2;
        positions[1] = textLabelHeight;
        positions[2] = 0f;
        positions[3] = positions[0];
        positions[4] = 0f;
        positions[5] = 0f;
        positions[6] = textLabelWidth / 2;
        positions[7] = positions[1];
        positions[8] = 0f;
        positions[9] = positions[6];
        positions[10] = positions[4];
        positions[11] = 0f;

        pageLabelVertices = toFloatBuffer(positions);
    }

    /**
     * 選択された枠を描画
     * @param gl
     */
    void drawSelector(GL10 gl) {
        // Translate to the selected cell.
        gl.glTranslatef(selectorOffsetX, selectorOffsetY, 0f);

        // Drawn under the perspective view so the selector tilts with the grid: texture 1 with 50%
        // alpha while highlighted, otherwise texture 0 with 90%.
        int arrayIndex;

        if (highlighted) {
            // Set alpha to 50%.
            gl.glColor4f(1.0f, 1.0f, 1.0f, 0.5f);

            // Select overlay texture.
            arrayIndex = 1;
        } else {
            // Set alpha to 90%.
            gl.glColor4f(1.0f, 1.0f, 1.0f, 0.9f);

            // Select normal texture.
            arrayIndex = 0;
        }
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);

        // A z scale of 0 flattens the quad onto the grid plane.
        gl.glScalef(1.f, 1.f , 0f);
        // Draw selected quad.
        drawTexturedQuad(gl, selectorVertexBuffer, selectorTexCoordBuffer, textureIds, arrayIndex);
    }

    /************************************************
     * 実際に描画する処理
     ************************************************/
    @Override
    public void onDrawFrame(GL10 gl) {

        // Draw order sets stacking, since depth testing is on only for the grid: grid, title, page
        // label and selector in perspective, then the orthographic arrows, then the overlay on
        // top.
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT); //このフレームをクリア

        applyViewMatrices(gl);

        drawGridLines(gl);
        // The rebuild runs after the view matrices are applied, because buildGridGeometry reads
        // them, and before anything reads gridPositions.
        if (!gridBuilt) { buildGridGeometry(gl); updateSelection(); updateDigits(); } // Rebuilds grid if size has been changed
        drawTitleLabel(gl);
        // Reapplying the view discards the title's translation before the page label is placed.
        applyViewMatrices(gl);
        applyViewMatrices(gl);

        drawPageLabel(gl);

        if(showOverlay) {
            applyViewMatrices(gl);
            drawSelector(gl);
        }

        // Fixed graphics
        resetMatrices(gl);
        drawUpperArrows(gl);
        resetMatrices(gl);
        drawLowerArrows(gl);
        // Graphics that are on top of all other graphics.
        if (showOverlay) {
            resetMatrices(gl);
            drawHighlightOverlay(gl);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Order matters: size, aspect and viewScale first, then the view matrices that
        // buildGridGeometry projects through, then the selection, then the buffers, which need
        // labelRects from onSurfaceCreated and the rebuilt gridPositions.
        viewWidth = width;
        viewHeight = height;
        gl.glViewport(0, 0, (int)viewWidth, (int)viewHeight);
        glStack.viewport(0, 0, (int)viewWidth, (int)viewHeight);
        // Change aspect ratio only when it differs from the reference size.
        float ratio = (float) width / height;
        if (ratio != REF_ASPECT) {
            // Example: 1280×720 gives ratio 1.778 and aspect ≈ 1.322; when the ratio exactly
            // equals REF_ASPECT the previous aspect is kept.
            aspect = 0.74375f * ratio;
        }

        // Scale all objects in portrait mode.
        viewScale = 1.f;
        // Portrait views scale everything by REF_W/width, e.g. 320/720 ≈ 0.444 for a 720-wide
        // view.
        if (height >= width) { viewScale = REF_W / (float)width; }
        applyViewMatrices(gl);
        buildGridGeometry(gl);

        resetScales();
        updateSelection();
        updateDigits();

        // Enable alpha blending
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
        gl.glEnable(GL10.GL_BLEND);

        //GLクリアカラーの設定
        gl.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        /* 各オブジェクトの頂点バッファ、テクスチャ座標バッファを作成 */
        buildGridBuffers(gl);
        buildSelectorBuffers(gl);
        buildMarkerBuffers(gl);
        buildPageLabelBuffers(gl);
        buildTitleBuffers(gl);
        buildRowMarkerBuffers(gl);
        buildArrowBuffers(gl);
        // Runs again now that selectorVertexBuffer exists, so selectedQuad is built for the new
        // surface.
        updateSelection();
        onDrawFrame(gl);
    }

    /**
     * テクスチャの読み込み
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        // glStack must exist before onSurfaceChanged calls applyViewMatrices, and the text sizes
        // recorded while loading textures here are needed by the buffer builders that run there.
        glStack = new com.draratro.evc.app.launcher.settings.MatrixState(gl);

        loadIconTextures(gl);
        loadLabelTextures(gl);

        // Enabled globally here, but drawGridLines switches alpha testing off after drawing the
        // grid.
        gl.glEnable(GL10.GL_ALPHA_TEST);

    }

}
