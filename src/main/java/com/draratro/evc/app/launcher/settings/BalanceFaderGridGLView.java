/*
 * Draws a grid with PageGridGlRenderer on a translucent GL surface stacked above the window, and
 * turns touches into grid positions for an OnChangeListener. The renderer holds all drawing and
 * selection state, and this view only forwards setters and touches to it. Because the surface
 * renders only when dirty, each state change is followed by requestRender. On down or move, the
 * renderer first decides whether the touch lies inside the grid. Only then is its selected point
 * read and passed to the listener.
 */
package com.draratro.evc.app.launcher.settings;

import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BalanceFaderGridGLView extends GLSurfaceView {
    PageGridGlRenderer renderer;
    private OnChangeListener listener;
    int pointerVisibility = View.VISIBLE;

    interface OnChangeListener {
        void onChange(int x, int y);
    }

    public BalanceFaderGridGLView(Context context) {
        super(context);
        setup(context);
    }

    public BalanceFaderGridGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }
    private void setup(Context context) {
        // Asks for 8 bits each of red, green, blue and alpha, 8 depth bits and no stencil; the
        // alpha channel is what lets the translucent format show the window beneath the grid.
        setEGLConfigChooser(8, 8, 8, 8, 8, 0);
        renderer = new PageGridGlRenderer(context);
        setRenderer(renderer);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        setZOrderOnTop(true);
        // In this mode a frame is drawn only after requestRender, so any renderer change without
        // that call stays invisible until something else redraws.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The event is not read here; the point comes from the renderer, so this must run after
     * handleTouch has processed the same touch. A missing listener or a null point throws
     * NullPointerException, which is caught so the touch is still reported as handled.
     */
    private void updatePointerPosition(MotionEvent event) {
        try{
            Point point = renderer.getSelectedPoint();
            listener.onChange(point.x, point.y);
        }catch(NullPointerException e) { }
    }

    /**
     * Both values go to the renderer's grid size, not to the selection, followed by a redraw.
     */
    public void setPointerPosition(int f, int r) {
        renderer.setGridSize(f, r);
        requestRender();
    }

    /**
     * The hit test and any selection update happen inside the renderer; ACTION_UP calls this for
     * that side effect and ignores the result.
     */
    boolean isTouchInsideGrid(MotionEvent event) {
        return renderer.handleTouch(event);
    }

    public void setPointerOffset(int x, int y) {
        renderer.setSelection(x, y);
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean eventHandled;
        // The action is not masked, so extra-pointer down and up events fall through to default
        // and return false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (isTouchInsideGrid(event)) {
                    renderer.setHighlighted(true);
                    updatePointerPosition(event);
                } else {
                    renderer.setHighlighted(false);
                }
                requestRender();
                eventHandled = true;
                break;
            case MotionEvent.ACTION_UP:
                renderer.setHighlighted(false);
                isTouchInsideGrid(event);
                requestRender();
                eventHandled = true;
                break;
            default:
                eventHandled = false;
        }
        return eventHandled;
    }

    public void setOnChangeListener(OnChangeListener L) {
        listener = L;
    }

    /**
     * Any value other than VISIBLE, such as INVISIBLE or GONE, hides the overlay.
     */
    public void setPointerVisiblity(int visible) {
        if(visible == View.VISIBLE) {
            renderer.setOverlayVisible(true);
        }else{

            renderer.setOverlayVisible(false);
        }
        requestRender();

    }
}
