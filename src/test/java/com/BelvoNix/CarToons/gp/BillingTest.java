/*
 * Tests MainEntity's purchase, restore and product-info paths against a stubbed billing service,
 * checking the engine's lines and the retry toast.
 */
package com.BelvoNix.CarToons.gp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Toast;

import host.BillingService;
import host.Engine;
import host.Host;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class BillingTest extends GameTest
{
    /**
     * Adds one product and sets whether the purchase screen pays. The engine is cleared just
     * before launching, so only the purchase's lines are compared. Host.answerPurchaseScreen then
     * delivers the screen's result.
     */
    private void purchase(boolean paid) throws Exception
    {
        startGame();
        BillingService.addProduct("coins", "$1", "Coins", "A bag of coins");
        BillingService.setPurchaseScreenPaid(paid);
        Engine.clear();
        game.launchPurchase("coins", true, 0.99);
        Host.answerPurchaseScreen(game);
        idle();
    }

    @Test
    public void cancelledPurchaseScreenReportsZero() throws Exception
    {
        purchase(false);
        // A cancelled screen reports 0, followed by a regained-focus call.
        assertEquals(Arrays.asList("purchaseFinished(0)", "nativeGainFocus(true)"), Engine.lines());
    }

    @Test
    public void paidPurchaseFailsVerificationWithThePlaceholderKey() throws Exception
    {
        purchase(true);
        // A paid answer still reports -1, because its signature does not verify.
        assertEquals(Arrays.asList("purchaseFinished(-1)", "nativeGainFocus(true)"), Engine.lines());
    }

    @Test
    public void restoreLeavesOutPurchasesThatDoNotVerify() throws Exception
    {
        startGame();
        BillingService.addOwned("coins", "payload");
        game.checkPurchases();
        assertTrue(waitFor("purchaseRestored(null)"));
        // The owned product is left out of the restore, so exactly one purchaseRestored(null) line
        // is expected.
        assertEquals(1, Engine.named("purchaseRestored").size());
    }

    @Test
    public void productInfoOnlyForProductsTheStoreKnows() throws Exception
    {
        startGame();
        BillingService.addProduct("coins", "$1", "Coins", "A bag of coins");
        game.getProductInfo(new String[] { "coins", "gems" });
        assertTrue(waitFor("queryProductInfo(coins)"));
        // Of the two ids asked for, only the one the store knows produces a queryProductInfo line.
        assertEquals(1, Engine.named("queryProductInfo").size());
    }

    @Test
    public void purchaseWhileAnotherRunsIsBusy() throws Exception
    {
        startGame();
        BillingService.addProduct("coins", "$1", "Coins", "A bag of coins");
        Engine.clear();
        game.launchPurchase("coins", false, 0.99);
        game.launchPurchase("coins", false, 0.99);
        idle();
        // The second launch, made while the first is running, reports -1 and shows the retry
        // toast.
        assertEquals(Arrays.asList("purchaseFinished(-1)"), Engine.lines());
        assertEquals(game.getString(R.string.iab_retry), ShadowToast.getTextOfLatestToast());
        game.checkPurchases();
        idle();
        // Restoring still works after the refused launch.
        assertEquals(Arrays.asList("purchaseFinished(-1)", "purchaseRestored(null)"), Engine.lines());
    }

    @Test
    public void purchaseWithoutBillingServiceIsBusy() throws Exception
    {
        // With the expansion file installed but no billing stub bound, launching reports -1 and
        // shows a short retry toast.
        Host.installExpansionFile(app, Host.EXPANSION_SIZE);
        game = Robolectric.buildActivity(MainEntity.class).setup().get();
        idle();
        Engine.clear();
        game.launchPurchase("coins", false, 0.99);
        idle();
        assertEquals(Arrays.asList("purchaseFinished(-1)"), Engine.lines());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
        assertEquals(game.getString(R.string.iab_retry), ShadowToast.getTextOfLatestToast());
    }
}
