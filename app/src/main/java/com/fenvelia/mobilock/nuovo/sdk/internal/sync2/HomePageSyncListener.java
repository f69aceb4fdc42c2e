/*
 * Loads the sync settings' home page URL into the owning fragment's web app engine, inside that
 * fragment's web app container, each time the subscribed stream emits settings.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.sync2;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings;
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp.WebAppEngine;

import io.reactivex.rxjava3.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.Nullable;

final class HomePageSyncListener implements Consumer<SyncSettings> {

    @Override
    public final void accept(@Nullable SyncSettings syncSettings) {

        WebAppEngine webAppEngine = WebAppFragment.getWebApp(owner);

        // A missing web app engine or a null emission throws a NullPointerException rather than
        // skipping the load.
        if (webAppEngine == null) {
            Intrinsics.throwNpe();
        }

        if (syncSettings == null) {
            Intrinsics.throwNpe();
        }
        // load the home page url into the web app
        webAppEngine.loadPage(syncSettings.homePageURL(), WebAppFragment.getWebAppContainer(owner));
    }

    final WebAppFragment owner;

    HomePageSyncListener(WebAppFragment webAppFragment) {
        this.owner = webAppFragment;
    }
}
