// Stands in for Google Sign-In's client (play-services-auth, not served): its sign-in screen is
// Android's account chooser over the device's Google accounts.
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.content.Intent;

public class GoogleSignInClient {

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return AccountManager.newChooseAccountIntent(null, null, new String[]{GoogleSignIn.ACCOUNT_TYPE},
                null, null, null, null);
    }
}
