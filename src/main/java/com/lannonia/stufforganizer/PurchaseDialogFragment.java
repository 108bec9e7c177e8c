/*
 * Builds the purchase dialog. Its Buy button calls the static buy, which binds to the Play Store
 * billing service. When the service connects, an item already owned sets the purchase flag through
 * Utilities.writeSharedPref. Otherwise the buy flow starts on the activity for REQUEST_PURCHASE.
 * Each failure ends in the same "not available" toast.
 */
package com.lannonia.stufforganizer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.Gravity;
import android.widget.Toast;

import com.android.vending.billing.IInAppBillingService;

/**
 * Offers the full version once a free limit is reached. Buy asks the in-app billing service:
 * an earlier purchase is recorded at once, else its buy flow starts for the hosting activity,
 * whose onActivityResult(999) records it.
 */
public class PurchaseDialogFragment extends DialogFragment {

    /**
     * The product id both checked for ownership and offered for sale.
     */
    static final String ITEM_SKU = "stuff_organizer";
    /**
     * The request code the hosting activity receives back from the buy flow.
     */
    static final int REQUEST_PURCHASE = 999;

    /**
     * The action is kept in the arguments bundle, which survives the fragment's recreation.
     */
    public static PurchaseDialogFragment newInstance(String action) {
        PurchaseDialogFragment f = new PurchaseDialogFragment();
        Bundle args = new Bundle();
        args.putString("action", action);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("The free version holds two containers and five items in each. "
                + "Buy the full version for unlimited containers and items?")
                .setPositiveButton("Buy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        buy(getActivity());
                    }
                })
                .setNegativeButton(R.string.cancel, null);
        return builder.create();
    }

    static void buy(final Activity activity) {
        // The application context owns the binding, so the binding is not tied to the activity.
        // unbindService below uses the same context.
        final Context context = activity.getApplicationContext();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    notAvailable(context);
                } else if (InAppOpr.isPurchased(service, ITEM_SKU, context)) {
                    Utilities.writeSharedPref(context);
                    toast(context, "Your earlier purchase is restored.");
                } else {
                    startBuyFlow(activity, service);
                }
                // The binding is released after this one use, so each call to buy binds again.
                context.unbindService(this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Naming the package makes the intent explicit, which bindService needs on newer Android
        // releases.
        serviceIntent.setPackage("com.android.vending");
        // When binding fails there will be no connection callback, so the toast is shown here.
        if (!context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE)) {
            notAvailable(context);
        }
    }

    private static void startBuyFlow(Activity activity, IInAppBillingService service) {
        try {
            // Billing API version 3 for a one-time "inapp" product, with no developer payload.
            Bundle buyIntentBundle = service.getBuyIntent(3, activity.getPackageName(), ITEM_SKU,
                    "inapp", null);
            // A RESPONSE_CODE of 0 means success, and only then is a BUY_INTENT present. Any other
            // code shows the toast.
            if (buyIntentBundle.getInt("RESPONSE_CODE") == 0) {
                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                // An empty fill-in intent and zero flags. The result comes back with request code
                // 999.
                activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                        REQUEST_PURCHASE, new Intent(), 0, 0, 0);
            } else {
                notAvailable(activity);
            }
        } catch (RemoteException | IntentSender.SendIntentException e) {
            e.printStackTrace();
            notAvailable(activity);
        }
    }

    private static void notAvailable(Context context) {
        toast(context, "Purchase is not available.");
    }

    private static void toast(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
