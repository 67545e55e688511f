// Stand-in for the Play Store's purchase screen (host side, test scope): it comes back cancelled
// unless a test made it paid, and a paid purchase is then owned.
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PurchaseScreen extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String sku = getIntent().getStringExtra("sku");
        if (BillingService.isPurchaseScreenPaid())
        {
            try
            {
                String[] purchase = BillingService.purchase(sku, getIntent().getStringExtra("payload"));
                BillingService.own(sku, purchase);
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                        .putExtra("INAPP_PURCHASE_DATA", purchase[0]).putExtra("INAPP_DATA_SIGNATURE", purchase[1]));
            }
            catch (Exception e)
            {
                setResult(RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6)); // error
            }
        }
        else
        {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
