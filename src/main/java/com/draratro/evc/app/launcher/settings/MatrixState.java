/*
 * Keeps three MatrixImpl matrices, one each for the GLES10 modelview, projection and texture
 * modes. The identity, translate, rotate, frustum, scale, multiply and read calls are all
 * forwarded to whichever matrix setMatrixMode selected, and modelview is selected until the mode
 * is changed.
 */
package com.draratro.evc.app.launcher.settings;

import android.opengl.GLES10;

import javax.microedition.khronos.opengles.GL;

class MatrixState
{
    private MatrixImpl modelviewStack;
    private MatrixImpl projectionStack;
    private MatrixImpl textureStack;
    /**
     * Points at one of the three matrices; the three fields themselves are only assigned in the
     * constructor.
     */
    private MatrixImpl current;
    private int matrixMode;

    public MatrixState(GL gl)
    {
        matrixMode = GLES10.GL_MODELVIEW;
        modelviewStack = new MatrixImpl();
        projectionStack = new MatrixImpl();
        textureStack = new MatrixImpl();
        current = modelviewStack;
    }

    public void loadIdentity()
    {
        current.loadIdentity();
    }

    public void translate(float x, float y, float z)
    {
        current.translate(x, y, z);
    }

    public void rotate(float angle, float x, float y, float z)
    {
        current.rotate(angle, x, y, z);
    }

    public void frustum(float left, float right, float bottom, float top, float near, float far)
    {
        current.frustum(left, right, bottom, top, near, far);
    }

    /**
     * An unknown mode throws IllegalArgumentException before current or matrixMode change, so the
     * previous selection stays in effect.
     */
    public void setMatrixMode(int mode)
    {
        switch(mode)
        {
            case GLES10.GL_MODELVIEW:
                current = modelviewStack;
                break;
            case GLES10.GL_PROJECTION:
                current = projectionStack;
                break;
            case GLES10.GL_TEXTURE:
                current = textureStack;
                break;
            default:
                throw new IllegalArgumentException("Unknown matrix mode: "+ mode);
        }
        this.matrixMode = mode;
    }

    public void viewport(int x, int y, int width, int height)
    {
    }

    public void multiplyMatrix(float[] m, int offset)
    {
        current.multiply(m, offset);
    }

    public void scale(float x, float y, float z)
    {
        current.scale(x, y, z);
    }

    /**
     * Reads from the matrix of the current mode, so select another mode first to read a different
     * matrix.
     */
    public void getMatrix(float[] m, int offset)
    {
        current.getMatrix(m, offset);
    }
}
