/*
 * Keeps one column-major float[16], the layout android.opengl.Matrix uses. translate, rotate and
 * scale call the in-place Matrix helpers. frustum and multiply build their result in the scratch
 * array.
 */
package com.draratro.evc.app.launcher.settings;

import android.opengl.Matrix;

/**
 * One 4x4 matrix of {@link MatrixState}; each operation multiplies onto it from the right, as GL
 * ES 1.x does.
 */
class MatrixImpl
{
    private final float[] matrix = new float[16];
    /**
     * Two 16-float halves: 0 to 15 receives the frustum matrix and 16 to 31 the product, so
     * multiplyMM never writes over one of its inputs.
     */
    private final float[] temp = new float[32];

    public MatrixImpl()
    {
        loadIdentity();
    }

    public void loadIdentity()
    {
        Matrix.setIdentityM(matrix, 0);
    }

    public void translate(float x, float y, float z)
    {
        Matrix.translateM(matrix, 0, x, y, z);
    }

    public void rotate(float angle, float x, float y, float z)
    {
        Matrix.rotateM(matrix, 0, angle, x, y, z);
    }

    public void scale(float x, float y, float z)
    {
        Matrix.scaleM(matrix, 0, x, y, z);
    }

    public void frustum(float left, float right, float bottom, float top, float near, float far)
    {
        Matrix.frustumM(temp, 0, left, right, bottom, top, near, far);
        multiply(temp, 0);
    }

    public void multiply(float[] m, int offset)
    {
        // The product is matrix times m, so m is the transform applied first to a vertex.
        Matrix.multiplyMM(temp, 16, matrix, 0, m, offset);
        // Copied back only after the product is complete, since matrix is also the left input.
        System.arraycopy(temp, 16, matrix, 0, 16);
    }

    public void getMatrix(float[] m, int offset)
    {
        // Copies the 16 values out, so changing m does not change the held matrix.
        System.arraycopy(matrix, 0, m, offset, 16);
    }
}
