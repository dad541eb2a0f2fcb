package com.pelritix.util.heaterutility;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * A spinning six-coloured cube drawn continuously with OpenGL ES 1.x. The stress test shows it
 * to keep the GPU busy ("animation" load).
 */
public class Dice {

    private final CubeRenderer renderer = new CubeRenderer();

    public GLSurfaceView.Renderer getRenderer() {
        return renderer;
    }

    private static class CubeRenderer implements GLSurfaceView.Renderer {

        // 6 faces x 4 corners.
        private static final float[] VERTICES = {
                -1, -1, 1, 1, -1, 1, 1, 1, 1, -1, 1, 1,
                1, -1, -1, -1, -1, -1, -1, 1, -1, 1, 1, -1,
                -1, -1, -1, -1, -1, 1, -1, 1, 1, -1, 1, -1,
                1, -1, 1, 1, -1, -1, 1, 1, -1, 1, 1, 1,
                -1, 1, 1, 1, 1, 1, 1, 1, -1, -1, 1, -1,
                -1, -1, -1, 1, -1, -1, 1, -1, 1, -1, -1, 1,
        };

        private static final float[][] FACE_COLOURS = {
                {0.90f, 0.20f, 0.20f, 1f},
                {0.20f, 0.75f, 0.30f, 1f},
                {0.20f, 0.40f, 0.90f, 1f},
                {0.95f, 0.80f, 0.20f, 1f},
                {0.70f, 0.30f, 0.80f, 1f},
                {0.20f, 0.80f, 0.85f, 1f},
        };

        private final FloatBuffer vertexBuffer;
        private final FloatBuffer colourBuffer;
        private final ShortBuffer indexBuffer;

        CubeRenderer() {
            vertexBuffer = ByteBuffer.allocateDirect(VERTICES.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vertexBuffer.put(VERTICES).position(0);

            float[] colours = new float[24 * 4];
            for (int face = 0; face < 6; face++) {
                for (int corner = 0; corner < 4; corner++) {
                    System.arraycopy(FACE_COLOURS[face], 0, colours, (face * 4 + corner) * 4, 4);
                }
            }
            colourBuffer = ByteBuffer.allocateDirect(colours.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            colourBuffer.put(colours).position(0);

            short[] indices = new short[36];
            for (int face = 0; face < 6; face++) {
                short base = (short) (face * 4);
                int i = face * 6;
                indices[i] = base;
                indices[i + 1] = (short) (base + 1);
                indices[i + 2] = (short) (base + 2);
                indices[i + 3] = base;
                indices[i + 4] = (short) (base + 2);
                indices[i + 5] = (short) (base + 3);
            }
            indexBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
            indexBuffer.put(indices).position(0);
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glClearColor(0f, 0f, 0f, 0f);
            gl.glEnable(GL10.GL_DEPTH_TEST);
            gl.glShadeModel(GL10.GL_SMOOTH);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            gl.glViewport(0, 0, width, height);
            float ratio = height == 0 ? 1f : (float) width / height;
            gl.glMatrixMode(GL10.GL_PROJECTION);
            gl.glLoadIdentity();
            gl.glFrustumf(-ratio, ratio, -1f, 1f, 2f, 12f);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            float angle = (SystemClock.uptimeMillis() % 3600L) / 10f;
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
            gl.glMatrixMode(GL10.GL_MODELVIEW);
            gl.glLoadIdentity();
            gl.glTranslatef(0f, 0f, -6f);
            gl.glRotatef(angle, 0f, 1f, 0f);
            gl.glRotatef(angle * 0.5f, 1f, 0f, 0f);

            gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
            gl.glEnableClientState(GL10.GL_COLOR_ARRAY);
            gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertexBuffer);
            gl.glColorPointer(4, GL10.GL_FLOAT, 0, colourBuffer);
            gl.glDrawElements(GL10.GL_TRIANGLES, 36, GL10.GL_UNSIGNED_SHORT, indexBuffer);
            gl.glDisableClientState(GL10.GL_COLOR_ARRAY);
            gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
        }
    }
}
