/*
 * Renders a textured cube that turns a little on every frame, drawn with fixed-function OpenGL ES
 * 1.x through the GLSurfaceView callbacks. onSurfaceCreated loads the launcher icon as the cube's
 * texture and sets up depth testing and shading. onSurfaceChanged sets a 45-degree perspective for
 * the surface size. onDrawFrame draws the cube at the three angle fields and then advances them.
 */
package com.fenvilix.core.multidevice.opengl.renderers;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.opengl.models.Cube;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LogoRenderer implements GLSurfaceView.Renderer {
    public Context context;
    public Cube cube;
    public float xrot;
    public float yrot;
    public float zrot;
    /**
     * Applied equally to all three axes, so 0.9 draws the cube at 90% of its size.
     */
    public float scale_percent = 0.9f;

    public LogoRenderer(Context context) {
        this.context = context;
        cube = new Cube();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();
        // Moves the cube 5 units back so it sits between the near plane at 0.1 and the far plane
        // at 100 set in onSurfaceChanged.
        gl.glTranslatef(0, 0, -5);

        gl.glScalef(scale_percent,scale_percent,scale_percent);
        // make the logo rotate
        gl.glRotatef(xrot, 1, 0, 0);
        gl.glRotatef(yrot, 0, 1, 0);
        gl.glRotatef(zrot, 0, 0, 1);

        cube.draw(gl);


        // Each angle grows by 0.8 degrees per frame, so after 100 frames the cube has turned 80
        // degrees about each axis.
        xrot += 0.8f;
        yrot += 0.8f;
        zrot += 0.8f;
    }


    @Override
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // A zero height would divide by zero in the aspect ratio below; a 1080 by 1920 surface,
        // for example, gives an aspect of 0.5625.
        if (h == 0) {
            h = 1;
        }
        gl.glViewport(0, 0, w, h);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        GLU.gluPerspective(gl, 45.0f, (float) w / (float) h, 0.1f, 100.0f);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        cube.loadGLTexture(gl, this.context, R.drawable.ic_launcher);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glShadeModel(GL10.GL_SMOOTH);
        gl.glClearColor(0, 0, 0, 0);
        gl.glClearDepthf(1.0f); // Depth Buffer Setup
        gl.glEnable(GL10.GL_DEPTH_TEST);
        gl.glDepthFunc(GL10.GL_LEQUAL);
        gl.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);

    }
}
