// Engine stand-in: MainEntity's native methods.
package host;

import android.content.res.AssetManager;

import com.BelvoNix.CarToons.gp.MainEntity;
import com.BelvoNix.billing.SkuDetails;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Each method only logs its call in Engine, replacing the real body; initAssets drops the
 * AssetManager and queryProductInfo logs just the SKU.
 */
@Implements(MainEntity.class)
public class ShadowMainEntity extends ShadowActivity
{
    @Implementation protected static void initAssets(AssetManager assets, String filePath) { Engine.record("initAssets", filePath); }
    @Implementation protected static void initSystem(Object activity, String deviceVersion) { Engine.record("initSystem", deviceVersion); }
    @Implementation protected static void initFolder(String word, String documents, String library) { Engine.record("initFolder", word, documents, library); }
    @Implementation protected static void nativeSetActive(boolean act) { Engine.record("nativeSetActive", act); }
    @Implementation protected static void nativeGainFocus(boolean gained) { Engine.record("nativeGainFocus", gained); }
    @Implementation protected static void adFinished(int adType) { Engine.record("adFinished", adType); }
    @Implementation protected static void purchaseFinished(int result) { Engine.record("purchaseFinished", result); }
    @Implementation protected static void purchaseRestored(String sku) { Engine.record("purchaseRestored", sku); }
    @Implementation protected static void queryProductInfo(SkuDetails details) { Engine.record("queryProductInfo", details.getSku()); }
}
