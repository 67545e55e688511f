// Engine stand-in: MainRender's native methods.
package host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only logs its call, replacing the real body.
 */
@Implements(className = "com.BelvoNix.CarToons.gp.MainRender")
public class ShadowMainRender
{
    @Implementation protected static void nativeSurfaceCreated() { Engine.record("nativeSurfaceCreated"); }
    @Implementation protected static void nativeSurfaceChanged(int w, int h) { Engine.record("nativeSurfaceChanged", w, h); }
    @Implementation protected static void nativeDrawFrame() { Engine.record("nativeDrawFrame"); }
}
