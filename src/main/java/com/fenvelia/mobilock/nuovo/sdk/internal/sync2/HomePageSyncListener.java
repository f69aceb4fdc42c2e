package com.fenvelia.mobilock.nuovo.sdk.internal.sync2;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp.WebAppEngine;

import i.a.d1.f.g_2;

import k.q2.t.i0;

import o.f.a.e_2;

/**
 * Receives synced settings and loads their home page URL into the owning fragment's web app,
 * looking up the engine and container on each call.
 */
final class HomePageSyncListener<T> implements g_2<SyncSettings> {

    @Override
    public final void accept(@e_2 SyncSettings syncSettings) {

        WebAppEngine webAppEngine = WebAppFragment.getWebApp(owner);

        if (webAppEngine == null) {
            i0.f();
        }

        if (syncSettings == null) {
            i0.f();
        }
        // load the home page url into the web app
        webAppEngine.loadWebApp(syncSettings.homePageURL(), WebAppFragment.getWebAppContainer(owner));
    }

    final WebAppFragment owner;

    HomePageSyncListener(WebAppFragment webAppFragment) {
        this.owner = webAppFragment;
    }
}
