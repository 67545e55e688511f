// Engine stand-in: SocialAgentFB's native methods.
package host;

import android.graphics.Bitmap;

import com.BelvoNix.CarToons.gp.SocialAgentFB;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only logs its call under an "fb." prefix, replacing the real body.
 */
@Implements(SocialAgentFB.class)
public class ShadowSocialAgentFB
{
    @Implementation protected static void invitesResult(int result) { Engine.record("fb.invitesResult", result); }
    @Implementation protected static void publishResult(int result) { Engine.record("fb.publishResult", result); }
    @Implementation protected static void statusChanged(boolean conn) { Engine.record("fb.statusChanged", conn); }
    @Implementation protected static void pageHasStatus(int state, int cbId) { Engine.record("fb.pageHasStatus", state, cbId); }
    @Implementation protected static void loadedFriends(Object[] friends) { Engine.record("fb.loadedFriends", (Object) friends); }
    @Implementation protected static void loadedPicture(String user, Bitmap picture) { Engine.record("fb.loadedPicture", user, picture); }
    @Implementation protected static void initLifecycle() { Engine.record("fb.initLifecycle"); }
}
