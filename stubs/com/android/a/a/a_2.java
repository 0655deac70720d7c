// Stand-in for the in-app billing service interface (obfuscated IInAppBillingService AIDL,
// com.android.a.a.a_2). Its binder answers unpaid: nothing is owned and nothing can be bought.
package com.android.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface a_2 extends IInterface {

    /** isBillingSupported(apiVersion, packageName, type) */
    int a(int apiVersion, String packageName, String type) throws RemoteException;

    /** getSkuDetails(apiVersion, packageName, type, skus) */
    Bundle a(int apiVersion, String packageName, String type, Bundle skus) throws RemoteException;

    /** getBuyIntent(apiVersion, packageName, sku, type, developerPayload) */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    /** getPurchases(apiVersion, packageName, type, continuationToken) */
    Bundle a(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    /** consumePurchase(apiVersion, packageName, purchaseToken) */
    int b(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    /** Stub */
    abstract class a_3 extends Binder implements a_2 {

        private static final int RESULT_OK = 0;
        private static final int RESULT_BILLING_UNAVAILABLE = 3;
        private static final int RESULT_ITEM_UNAVAILABLE = 4;
        private static final int RESULT_ITEM_NOT_OWNED = 8;

        /** asInterface: the service behind any binder answers unpaid. */
        public static a_2 a(IBinder binder) {
            return binder == null ? null : new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each method here ignores its arguments and gives the same fixed codes and empty lists
         * every time.
         */
        private static final class Unpaid extends a_3 {

            @Override
            public int a(int apiVersion, String packageName, String type) {
                return RESULT_BILLING_UNAVAILABLE;
            }

            @Override
            public Bundle a(int apiVersion, String packageName, String type, Bundle skus) {
                Bundle result = response(RESULT_ITEM_UNAVAILABLE);
                result.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                return result;
            }

            @Override
            public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) {
                return response(RESULT_BILLING_UNAVAILABLE);
            }

            @Override
            public Bundle a(int apiVersion, String packageName, String type, String continuationToken) {
                Bundle result = response(RESULT_OK);
                result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
                result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
                return result;
            }

            @Override
            public int b(int apiVersion, String packageName, String purchaseToken) {
                return RESULT_ITEM_NOT_OWNED;
            }

            private static Bundle response(int code) {
                Bundle result = new Bundle();
                result.putInt("RESPONSE_CODE", code);
                return result;
            }
        }
    }
}
