// Engine stand-in: SocialAgentGP's native methods.
package host;

import android.graphics.Bitmap;

import com.BelvoNix.CarToons.gp.SocialAgentGP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only logs its call under a "gp." prefix, replacing the real body.
 */
@Implements(SocialAgentGP.class)
public class ShadowSocialAgentGP
{
    @Implementation protected static void initLifecycle() { Engine.record("gp.initLifecycle"); }
    @Implementation protected static void statusChanged(boolean login) { Engine.record("gp.statusChanged", login); }
    @Implementation protected static void loadedFriends(Object[] friends) { Engine.record("gp.loadedFriends", (Object) friends); }
    @Implementation protected static void loadedPicture(String userId, Bitmap bmp) { Engine.record("gp.loadedPicture", userId, bmp); }
    @Implementation protected static void publishResult(int result) { Engine.record("gp.publishResult", result); }
    @Implementation protected static void invitesResult(int result) { Engine.record("gp.invitesResult", result); }
}
