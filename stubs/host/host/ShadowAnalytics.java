// Engine stand-in: Analytics' native methods.
package host;

import com.BelvoNix.CarToons.gp.Analytics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each method only logs its call in Engine, replacing the real method's body.
 */
@Implements(Analytics.class)
public class ShadowAnalytics
{
    @Implementation protected static void placementResult(int nCallbackID, int nResult) { Engine.record("placementResult", nCallbackID, nResult); }
    @Implementation protected static void badgeinfoResult(int nCallbackID, int nResult) { Engine.record("badgeinfoResult", nCallbackID, nResult); }
    @Implementation protected static void initiatePurchase(String sPurchase) { Engine.record("initiatePurchase", sPurchase); }
    @Implementation protected static void acquiredRewardsArray(String sReward) { Engine.record("acquiredRewardsArray", sReward); }
    @Implementation protected static void acquiredSimpleReward(String sReward, int nAmount) { Engine.record("acquiredSimpleReward", sReward, nAmount); }
}
