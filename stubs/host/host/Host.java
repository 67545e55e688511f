// The host's part (test scope), as Android and Google Play do it on a device: the expansion file
// where Google Play puts it, the Play Store's billing service, binding the download service, and
// the Play Store's purchase screen answering.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.BelvoNix.CarToons.gp.ExpDownloaderService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.RandomAccessFile;

public final class Host
{
    public static final long EXPANSION_SIZE = 27598028L;

    public static File expansionFile(Context context)
    {
        String pkg = context.getPackageName();
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + pkg + "/main.20." + pkg + ".obb");
    }

    /** An empty placeholder expansion file of the given size. */
    public static void installExpansionFile(Context context, long size) throws Exception
    {
        File file = expansionFile(context);
        file.getParentFile().mkdirs();
        try (RandomAccessFile f = new RandomAccessFile(file, "rw"))
        {
            f.setLength(size);
        }
    }

    /** The billing service stand-in where the installed Play Store's service would be. */
    public static void installPlayStore(Application app)
    {
        ServiceController<BillingService> store = Robolectric.buildService(BillingService.class).create();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", BillingService.class.getName()), store.get().onBind(bind));
    }

    /** Creates the download service and lets clients bind it, as Android would. */
    public static ServiceController<ExpDownloaderService> bindDownloader(Application app)
    {
        ServiceController<ExpDownloaderService> service = Robolectric.buildService(ExpDownloaderService.class).create();
        Intent bind = new Intent(app, ExpDownloaderService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, ExpDownloaderService.class), service.get().onBind(bind));
        return service;
    }

    /** The Play Store's purchase screen, started by the last purchase, answers the activity. */
    public static void answerPurchaseScreen(Activity activity)
    {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        ActivityController<PurchaseScreen> screen = Robolectric.buildActivity(PurchaseScreen.class, started).create();
        shadowOf(activity).callOnActivityResult(request.requestCode, shadowOf(screen.get()).getResultCode(),
                shadowOf(screen.get()).getResultIntent());
    }

    /** The views on screen, one a line, indented by depth. */
    public static String describe(View view, String indent)
    {
        StringBuilder s = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID)
            s.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
        if (view instanceof TextView)
            s.append(" \"").append(((TextView) view).getText()).append('"');
        if (view.getVisibility() != View.VISIBLE)
            s.append(" (hidden)");
        s.append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                s.append(describe(((ViewGroup) view).getChildAt(i), indent + "  "));
        return s.toString();
    }
}
