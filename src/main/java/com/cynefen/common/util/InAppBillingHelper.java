/*
 * Drives an in-app purchase through a bound billing service and the app's server. The constructor
 * binds the service. queryPurchases runs a BillingTask that looks for existing purchases, and
 * handleResult either consumes what it finds or calls createOrder. createOrder's server order id
 * feeds a buy task that launches the returned buy intent. The hosting Activity must forward
 * onActivityResult, which sends the purchase to verifyPurchase and, once the server accepts it,
 * runs a consume task. payType, productIds and billingService are shared by every step, so
 * queryPurchases must run before createOrder or verifyPurchase, and each step reports through the
 * PayCallback.
 */
package com.cynefen.common.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.a.a.a.a.a.a_2;
import com.cynefen.common.R;
import com.cynefen.common.network.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingHelper {

    /**
     * Pay types given to queryPurchases: TYPE_RECHARGE selects the recharge endpoints, while
     * TYPE_VIP and TYPE_SVIP select the VIP ones and also send their number to the server as
     * "type".
     */
    public static final int TYPE_RECHARGE = 1;
    public static final int TYPE_VIP = 2;
    public static final int TYPE_SVIP = 3;

    /**
     * Request code given to startIntentSenderForResult; onActivityResult only acts on this code,
     * so both places must use the same value.
     */
    private static final int REQUEST_CODE_BUY = 1001;

    // Bundle related constants
    private static final String KEY_RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Carries the queried product id from the purchases task through handleResult to createOrder.
     */
    private static final String KEY_PRODUCT_CODE = "PRODUCT_CODE";
    /**
     * Every bundle a BillingTask returns is tagged under this key with the name of the task that
     * made it, so handleResult can route it on the main thread.
     */
    private static final String KEY_TYPE = "TYPE_STRING";

    // Key of the Bundle built after consuming a purchase
    private static final String KEY_DIAMOND_NUMBER = "DIAMOND_NUMBER";

    // Extra of the purchase result Intent and fields of its purchase data JSON
    private static final String KEY_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    /**
     * The purchase token is the input of the consume task; the developerPayload field is read back
     * in onActivityResult as the server order id.
     */
    private static final String KEY_PURCHASE_TOKEN = "purchaseToken";
    private static final String KEY_DEVELOPER_PAYLOAD = "developerPayload";

    // Extra of the purchase result Intent for purchase signature
    private static final String KEY_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";

    // Identifiers for different tasks
    private static final String TASK_GET_PURCHASES = "TYPE_GET_PURCHASES";
    /**
     * The first argument of each BillingTask is one of these names; executeTask picks its call by
     * it and writes the same name under KEY_TYPE.
     */
    private static final String TASK_BUY_PRODUCT = "TYPE_BUY_PRODUCT";
    private static final String TASK_USE_PRODUCTT = "TYPE_USE_PRODUCTT";
    private static final String TASK_GET_PRODUCT_PRICE = "TYPE_GET_PRODUCT_PRICE";

    private PayCallback callback;
    private Activity activity;
    /**
     * Null until onServiceConnected runs and again after onServiceDisconnected; only
     * queryPurchases checks it, while every BillingTask calls it directly.
     */
    private com.android.a.a.a_2 billingService;
    /**
     * Holds the most recently started BillingTask; each step replaces it, and one purchases result
     * can start several consume tasks in turn.
     */
    private BillingTask task;
    /**
     * Set by queryPurchases to a one-element list and read by the purchases and price tasks.
     */
    private ArrayList<String> productIds;
    private ServiceConnection serviceConnection;

    /**
     * Written by queryPurchases and read later by createOrder, verifyPurchase and the consume
     * result, so a second queryPurchases mid-flow changes the endpoints and messages the first
     * flow uses.
     */
    private int payType;

    /**
     * Binds at once with BIND_AUTO_CREATE, but billingService stays null until onServiceConnected
     * runs, so a queryPurchases made right after construction can find it null; call unbind when
     * the activity is done.
     */
    public InAppBillingHelper(PayCallback callback, final Activity activity) {
        this.callback = callback;
        this.activity = activity;
        this.serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                billingService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = com.android.a.a.a_2.a_3.a(service);

                try {
                    // The result of this call is not read; only a RemoteException is handled.
                    billingService.a(3, activity.getPackageName(),
                            "inapp");
                } catch (RemoteException e) {
                    a_2.b(e);
                }
            }
        };
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void queryPurchases(String productId, int payType) {
        // When not yet bound, reports the init message, binds again with the same connection and
        // returns without onStart, so the caller has to call again later.
        if (billingService == null) {
            callback.onMessage(activity.getString(R.string.livelibs_msg_tip_google_init_wrong));
            // reinit
            Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            intent.setPackage("com.android.vending");
            activity.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
        // Stored before any task starts so that the later steps of this flow see it.
        this.payType = payType;
        callback.onStart();
        productIds = new ArrayList<String>();
        productIds.add(productId);

        task = new BillingTask();
        task.execute(TASK_GET_PURCHASES, productId);
    }

    /**
     * Sends the raw purchase JSON, its signature and the order id to the server. On code 0 with a
     * body, onSuccess gets the body first; then the purchase token and the server's "currency"
     * string start the consume task, and that string later decides whether a success message is
     * shown. Any other code ends with onFinish and the server message.
     */
    public void verifyPurchase(final String purchaseData, final String signature, final String orderId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("inapp_purchase_data", purchaseData);
        params.put("inapp_data_signature", signature);
        params.put("order_id", orderId);

        // Only TYPE_RECHARGE uses the recharge verify endpoint; VIP, SVIP and any other value go
        // to the VIP one.
        String url = payType == TYPE_RECHARGE ? "https://api.streaming.example/v1/live/user/googlePayVerify" :
                "https://api.streaming.example/v1/live/user/vipGooglePayVerify";
        ApiClient.getInstance().post(url, new JSONObject(params), new ApiClient.ResponseCallback() {
            @Override
            public boolean onResponse(int code, String msg, JSONObject json) {
                if (code == 0 && json != null) {
                    callback.onSuccess(json);
                } else {
                    callback.onFinish();
                    callback.onMessage(msg);
                    return false;
                }

                // If purchaseData has no token or the body has no "currency", the exception is
                // caught after onSuccess has already run, and no consume task starts.
                try {
                    JSONObject obj = new JSONObject(purchaseData);
                    String balance = json.getString("currency");
                    task = new BillingTask();
                    // An empty currency is passed on as an empty string, which makes handleResult
                    // skip onFinish and the success message.
                    task.execute(TASK_USE_PRODUCTT, obj.getString(KEY_PURCHASE_TOKEN), TextUtils.isEmpty(balance) ? "" :
                            balance);
                } catch (Exception e) {
                    a_2.b(e);
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * The hosting Activity must forward this. For REQUEST_CODE_BUY, RESULT_OK with data goes to
     * verification and any other outcome ends the flow with onFinish; other request codes are
     * ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_BUY && resultCode == Activity.RESULT_OK && data != null) {
            data.getIntExtra(KEY_RESPONSE_CODE, 0);

            final String purchaseData = data.getStringExtra(KEY_PURCHASE_DATA);
            final String signature = data.getStringExtra(KEY_DATA_SIGNATURE);
            try {
                JSONObject obj = new JSONObject(purchaseData);
                // The developerPayload field is taken as the order id; the buy task passed
                // createOrder's order id as the last argument of its service call.
                final String orderId = obj.getString(KEY_DEVELOPER_PAYLOAD);

                verifyPurchase(purchaseData, signature, orderId);
            } catch (JSONException e) {
                // Malformed JSON or a missing developerPayload is caught here, and no callback
                // follows.
                a_2.b(e);
            }
        } else if (requestCode == REQUEST_CODE_BUY && resultCode == Activity.RESULT_CANCELED &&
                data != null) {
            data.getIntExtra(KEY_RESPONSE_CODE, 0);
            callback.onFinish();
        } else if (requestCode == REQUEST_CODE_BUY) {
            callback.onFinish();
        }
    }

    /**
     * Unbinds only while connected; once onServiceDisconnected has cleared the field, this does
     * nothing.
     */
    public void unbind() {
        if (billingService != null) {
            activity.unbindService(serviceConnection);
        }
    }

    /**
     * Asks the server for an order for product rId. For TYPE_VIP (2) the body is {type: "2", r_id:
     * rId} sent to the VIP charge endpoint; for TYPE_RECHARGE it is just {r_id: rId} sent to the
     * recharge endpoint. On code 0 the returned "order_id" and rId start the buy task, and a
     * missing order_id is caught without a callback. Other codes end with onFinish and the server
     * message.
     */
    public void createOrder(final String rId) {
        HashMap<String, Object> params = new HashMap<>();
        String url = null;
        if (payType == TYPE_VIP || payType == TYPE_SVIP) {
            params.put("type", String.valueOf(payType));
            url = "https://api.streaming.example/v1/live/user/vipCharge";
        } else if (payType == TYPE_RECHARGE) {
            url = "https://api.streaming.example/v1/live/user/recharge";
        }
        params.put("r_id", rId);
        ApiClient.getInstance().post(url
                , new JSONObject(params)
                , new ApiClient.ResponseCallback() {
                    @Override
                    public boolean onResponse(int code, String msg, JSONObject json) {
                        if (code == 0 && json != null) {
                            try {
                                String orderId = json.getString("order_id");
                                task = new BillingTask();
                                task.execute(TASK_BUY_PRODUCT, rId, orderId);
                            } catch (Exception e) {
                                a_2.b(e);
                                return false;
                            }
                            return true;
                        } else {
                            callback.onFinish();
                            callback.onMessage(msg);
                            return false;
                        }
                    }
                });
    }

    /**
     * Runs one billing service call off the main thread in doInBackground and hands the tagged
     * bundle to handleResult on the main thread. The arguments are the task name followed by its
     * inputs; executeTask returns null on a RemoteException or an unknown name, and handleResult
     * turns null into onFinish.
     */
    class BillingTask extends AsyncTask<String, String, Bundle> {

        @Override
        protected Bundle doInBackground(String... params) {
            return executeTask(params);
        }

        @Override
        protected void onPostExecute(Bundle result) {
            handleResult(result);
        }

        protected Bundle executeTask(String... params) {

            // Arguments: task name, product id.
            if (params[0].equals(TASK_GET_PURCHASES)) {

                Bundle requestBundle = new Bundle();
                requestBundle.putStringArrayList("ITEM_ID_LIST", productIds);

                Bundle skuDetailsBundle = null;
                try {
                    // The returned bundle is tagged with the task name and the product id so that
                    // handleResult can pass the id on to createOrder.
                    skuDetailsBundle = billingService.a(3, activity.getPackageName(), "inapp", (String) null);
                    skuDetailsBundle.putString(KEY_TYPE, TASK_GET_PURCHASES);
                    skuDetailsBundle.putString(KEY_PRODUCT_CODE, params[1]);
                } catch (RemoteException e) {
                    a_2.b(e);
                    return null;
                }
                return skuDetailsBundle;

            } else if (params[0].equals(TASK_BUY_PRODUCT)) {
                Bundle buyIntentBundle = null;
                try {
                    // Arguments: task name, product id, server order id; the order id goes in as
                    // the last argument of this call.
                    buyIntentBundle = billingService.a(3, activity.getPackageName(), params[1]
                            , "inapp", params[2]);
                    buyIntentBundle.putString(KEY_TYPE, TASK_BUY_PRODUCT);
                } catch (RemoteException e) {
                    a_2.b(e);
                    return null;
                }
                return buyIntentBundle;
            } else if (params[0].equals(TASK_USE_PRODUCTT)) {
                // Arguments: task name, purchase token, currency string from verification (empty
                // when consuming purchases found by the purchases task).
                String purchaseToken = params[1];
                try {
                    Bundle bundle = new Bundle();
                    int response = billingService.b(3, activity.getPackageName(), purchaseToken);
                    bundle.putString(KEY_TYPE, TASK_USE_PRODUCTT);
                    bundle.putInt(KEY_RESPONSE_CODE, response);
                    // Passes the currency string through so that handleResult can tell a verified
                    // purchase from a leftover one.
                    bundle.putString(KEY_DIAMOND_NUMBER, params[2]);
                    return bundle;
                } catch (RemoteException e) {
                    a_2.b(e);
                    return null;
                }
            } else if (params[0].equals(TASK_GET_PRODUCT_PRICE)) {
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", productIds);

                Bundle skuDetails = null;
                try {
                    skuDetails = billingService.a(3, activity.getPackageName(), "inapp", querySkus);
                    skuDetails.putString(KEY_TYPE, TASK_GET_PRODUCT_PRICE);
                } catch (RemoteException e) {
                    a_2.b(e);
                    return null;
                }
                return skuDetails;
            }
            // An unknown task name falls through to null, which handleResult reports as onFinish.
            return null;
        }

        protected void handleResult(Bundle bundle) {
            if (bundle != null) {

                if (TASK_GET_PURCHASES.equals(bundle.getString(KEY_TYPE))) {
                    // Zero means success; Bundle.getInt also yields 0 when the key is absent.
                    int response = bundle.getInt(KEY_RESPONSE_CODE);
                    if (response == 0
                            ) {
                        ArrayList<String> purchaseDataValues = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");

                        // With nothing owned, the flow goes on to a new server order for the
                        // queried product; otherwise each owned purchase is consumed and no order
                        // is created in this call.
                        if (purchaseDataValues == null || purchaseDataValues.size() == 0) {
                            createOrder(bundle.getString(KEY_PRODUCT_CODE));
                            return;
                        }
                        for (String item : purchaseDataValues) {
                            String purchaseToken;
                            try {
                                JSONObject json = new JSONObject(item);
                                purchaseToken = json.getString(KEY_PURCHASE_TOKEN);
                            } catch (JSONException e) {
                                a_2.b(e);
                                // An item that cannot be parsed yields an empty token, which is
                                // still passed to the consume task.
                                purchaseToken = "";
                            }
                            task = new BillingTask();
                            // The empty currency makes the consume result skip both onFinish and
                            // the success message.
                            task.execute(TASK_USE_PRODUCTT, purchaseToken, "");
                        }
                    } else {
                        callback.onFinish();
                        callback.onMessage(activity.getString(R.string.livelibs_msg_tip_google_init_wrong));
                    }
                } else if (TASK_BUY_PRODUCT.equals(bundle.getString(KEY_TYPE))) {
                    int response = bundle.getInt(KEY_RESPONSE_CODE);

                    if (response == 0) {
                        PendingIntent pendingIntent = bundle.getParcelable("BUY_INTENT");
                        if (pendingIntent != null) {
                            try {
                                // The outcome returns through onActivityResult with
                                // REQUEST_CODE_BUY; the empty fill-in Intent and the zero flags
                                // add nothing.
                                activity.startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_BUY,
                                        new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
                            } catch (IntentSender.SendIntentException e) {
                                a_2.b(e);
                            }
                        }
                    } else {
                        // Any non-zero response ends the flow with onFinish.
                        callback.onFinish();
                    }
                } else if (TASK_USE_PRODUCTT.equals(bundle.getString(KEY_TYPE))) {
                    int response = bundle.getInt(KEY_RESPONSE_CODE);
                    // Success needs both a zero response and a non-empty currency. VIP and SVIP
                    // then get the VIP text, and recharge or any other type gets the plain one.
                    if (response == 0 && !TextUtils.isEmpty
                            (bundle.getString(KEY_DIAMOND_NUMBER))) {
                        callback.onFinish();
                        if (payType == TYPE_VIP || payType == TYPE_SVIP) {
                            callback.onMessage(activity.getString(R.string.livelibs_msg_tip_pay_vip_success));
                        } else {
                            callback.onMessage(activity.getString(R.string.livelibs_msg_tip_pay_success));
                        }
                    }
                } else if (TASK_GET_PRODUCT_PRICE.equals(bundle.getString(KEY_TYPE))) {
                    bundle.getInt(KEY_RESPONSE_CODE);
                    bundle.getStringArrayList("DETAILS_LIST");

                }
            } else {
                // A null bundle, from a RemoteException or an unknown task, ends the flow.
                callback.onFinish();
            }
        }
    }
}
