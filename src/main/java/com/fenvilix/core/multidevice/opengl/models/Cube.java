package com.fenvilix.core.multidevice.opengl.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A unit cube (-1..1 on each axis) with one texture on all six faces, drawn with the OpenGL ES 1
 * fixed pipeline that LogoRenderer sets up.
 */
public class Cube {
    private static final float[] VERTICES = {
            // front
            -1, -1, 1, 1, -1, 1, -1, 1, 1, 1, 1, 1,
            // back
            1, -1, -1, -1, -1, -1, 1, 1, -1, -1, 1, -1,
            // left
            -1, -1, -1, -1, -1, 1, -1, 1, -1, -1, 1, 1,
            // right
            1, -1, 1, 1, -1, -1, 1, 1, 1, 1, 1, -1,
            // top
            -1, 1, 1, 1, 1, 1, -1, 1, -1, 1, 1, -1,
            // bottom
            -1, -1, -1, 1, -1, -1, -1, -1, 1, 1, -1, 1,
    };

    /** Each face is a triangle strip of four corners: bottom left, bottom right, top left, top right. */
    private static final float[] TEXTURE = {
            0, 1, 1, 1, 0, 0, 1, 0,
    };

    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    private final int[] textures = new int[1];

    public Cube() {
        vertexBuffer = floatBuffer(VERTICES);
        float[] coords = new float[TEXTURE.length * 6];
        for (int face = 0; face < 6; face++) {
            System.arraycopy(TEXTURE, 0, coords, face * TEXTURE.length, TEXTURE.length);
        }
        textureBuffer = floatBuffer(coords);
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    /**
     * Draws the six faces with the texture loaded by loadGLTexture.
     */
    public void draw(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glFrontFace(GL10.GL_CCW);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, textureBuffer);
        for (int face = 0; face < 6; face++) {
            gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, face * 4, 4);
        }
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
    }

    /**
     * Loads the drawable resource as the cube's texture. Must be called on the GL thread.
     */
    public void loadGLTexture(GL10 gl, Context context, int resourceId) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        gl.glGenTextures(1, textures, 0);
        gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[0]);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
    }
}
