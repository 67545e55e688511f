/*
 * Sets up each game test. Before every test it resets the engine's call log, the billing store,
 * the Google+ and Facebook sign-ins and the active Facebook session, all reached through static
 * calls. startGame puts the expansion file and the store app in place, builds MainEntity through
 * its full start-up, gives it window focus and runs what that posted to the main looper.
 * Subclasses then read the engine's recorded calls, and waitFor polls for calls made from other
 * threads.
 */
package com.BelvoNix.CarToons.gp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.facebook.FacebookServer;
import com.facebook.Session;
import com.google.android.gms.plus.Plus;

import host.BillingService;
import host.Engine;
import host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the game as Android does, with the host's part in place, and reads the engine's log. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest
{
    protected Application app;
    protected ActivityController<MainEntity> controller;
    protected MainEntity game;

    @Before
    public void resetHost() throws Exception
    {
        app = RuntimeEnvironment.getApplication();
        Engine.clear();
        BillingService.reset();
        Plus.signIn(null);
        FacebookServer.logIn(null, null, null, null);
        Session.setActiveSession(null);
    }

    protected MainEntity startGame() throws Exception
    {
        // The expansion file and store app must exist before the activity is built, because its
        // start-up runs inside setup below.
        Host.installExpansionFile(app, Host.EXPANSION_SIZE);
        Host.installPlayStore(app);
        controller = Robolectric.buildActivity(MainEntity.class).setup();
        // setup runs create, start and resume but not the focus event, so focus is sent here by
        // hand.
        controller.windowFocusChanged(true);
        game = controller.get();
        idle();
        return game;
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the engine got that call, as text, or 5 s have passed. */
    protected static boolean waitFor(String call) throws InterruptedException
    {
        // Each round drains the looper, checks the log and then sleeps 10 ms, so 500 rounds give
        // the limit.
        for (int i = 0; i < 500; i++)
        {
            idle();
            if (Engine.lines().contains(call))
                return true;
            Thread.sleep(10);
        }
        return false;
    }
}
