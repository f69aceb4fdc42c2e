/*
 * Checks that AuthTokenManager counts the device as authenticated only once a non-empty token is
 * stored, and that the stored token can be read back both through the manager and through a
 * separate CachedTokenStore.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AuthTokenManagerTest {

    @Test
    public void onlyAStoredNonEmptyTokenAuthenticatesAndItOutlivesTheStore() {
        // The preferences must be set up on the Robolectric application before any token call, and
        // a fresh store holds no token, so the first check is false.
        NuovoPreferences.initialise(RuntimeEnvironment.getApplication());
        assertFalse(AuthTokenManager.isAuthenticated());

        // An empty token is stored but still does not authenticate.
        AuthTokenManager.setToken("");
        // The internal accessor, reached through INSTANCE under its module-suffixed name, must
        // agree with the static one.
        assertFalse(AuthTokenManager.INSTANCE.isAuthenticated$app_fullsdkRelease());

        AuthTokenManager.setToken("f00d");
        assertTrue(AuthTokenManager.isAuthenticated());
        // every read goes back to the preferences, so another store sees the same token
        assertEquals("f00d", new CachedTokenStore().get(AuthTokenManager.TOKEN_KEY));
        assertEquals("f00d", AuthTokenManager.INSTANCE.get$app_fullsdkRelease());
    }
}
