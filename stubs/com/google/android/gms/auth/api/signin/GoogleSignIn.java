// Stands in for Google Sign-In's entry class (play-services-auth, not served): the account is
// chosen in Android's own account chooser among the Google accounts on the device, and comes back
// as a GoogleSignInAccount (served in play-services-base).
package com.google.android.gms.auth.api.signin;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /** The account chosen in the sign-in screen whose result is data; the e-mail is its id. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (name == null || !ACCOUNT_TYPE.equals(data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE))) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(GoogleSignInAccount.create(name, null, name, null, null,
                Long.MAX_VALUE / 1000, name, new HashSet<Scope>()));
    }
}
