/*
 * Checks how the game starts and draws. Start-up must first set up the engine's system, then its
 * assets from the expansion file, then folders, and then make it active. It must also put
 * MainWindow in an AbsoluteLayout and set sticky immersive mode. The renderer's three GL callbacks
 * must reach the engine in order.
 */
package com.BelvoNix.CarToons.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

import host.Engine;

import org.junit.Test;

import java.util.Arrays;

public class StartTest extends GameTest
{
    @Test
    public void startsTheEngineWithTheExpansionFileInPlace() throws Exception
    {
        startGame();
        assertEquals("initSystem", Engine.calls().get(0).name);
        assertEquals("initAssets(%EXT_OBB%/main.20.com.BelvoNix.CarToons.gp.obb)", Engine.lines().get(1));
        // initFolder must be called with exactly three arguments.
        assertEquals(3, Engine.named("initFolder").get(0).args.length);
        assertTrue(Engine.lines().contains("nativeSetActive(true)"));
        ViewGroup content = game.findViewById(android.R.id.content);
        AbsoluteLayout layout = (AbsoluteLayout) content.getChildAt(0);
        assertTrue(layout.getChildAt(0) instanceof MainWindow);
        // Sticky immersive mode must be on, so the system bars hide again after being shown.
        assertTrue((game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0);
    }

    @Test
    public void rendererHandsSurfaceAndFramesToTheEngine() throws Exception
    {
        MainRender render = startGame().mWindow.mRender;
        Engine.clear();
        // The callbacks are called directly with null GL arguments, so only their forwarding to
        // the engine is checked.
        render.onSurfaceCreated(null, null);
        render.onSurfaceChanged(null, 640, 480);
        render.onDrawFrame(null);
        assertEquals(Arrays.asList("nativeSurfaceCreated()", "nativeSurfaceChanged(640, 480)", "nativeDrawFrame()"), Engine.lines());
    }
}
