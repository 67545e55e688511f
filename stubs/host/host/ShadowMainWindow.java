// Engine stand-in: MainWindow's native methods. Touch calls also record, last, the thread they ran on.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLSurfaceView;

/**
 * Each method only logs its call in Engine, replacing the real body; initWindow logs the sizes but
 * not the surface.
 */
@Implements(className = "com.BelvoNix.CarToons.gp.MainWindow")
public class ShadowMainWindow extends ShadowGLSurfaceView
{
    @Implementation protected static void nativeTouchInit(int pointerId, int x, int y) { Engine.record("nativeTouchInit", pointerId, x, y, Thread.currentThread().getName()); }
    @Implementation protected static void nativeTouchStop(int pointerId, int x, int y) { Engine.record("nativeTouchStop", pointerId, x, y, Thread.currentThread().getName()); }
    @Implementation protected static void nativeTouchMove(int pointerId, int x, int y) { Engine.record("nativeTouchMove", pointerId, x, y, Thread.currentThread().getName()); }
    @Implementation protected static void nativeTouchDrop(int pointerId) { Engine.record("nativeTouchDrop", pointerId, Thread.currentThread().getName()); }
    @Implementation protected static void nativeKeyEvent(int keyString, int keyChar) { Engine.record("nativeKeyEvent", keyString, keyChar); }
    @Implementation protected static void initWindow(Object surface, int w, int h) { Engine.record("initWindow", w, h); }
}
