package com.BelvoNix.CarToons.gp;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of MainWindow: surface creation, the surface size and every frame go to the engine,
 * on the GL thread.
 */
class MainRender implements GLSurfaceView.Renderer
{
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        nativeSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
        nativeSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl)
    {
        nativeDrawFrame();
    }

    private static native void nativeSurfaceCreated();
    private static native void nativeSurfaceChanged(int w, int h);
    private static native void nativeDrawFrame();
}
