/*
 * Hosts a web page inside a pull-to-refresh layout and switches between a progress bar, the page
 * itself and an offline panel. prepare finds the child views by id and wires taps on the offline
 * panel and swipe-to-refresh to reload the page. The three handler callbacks then move the shared
 * views and the pageLoaded flag between states: onLoading hides or reveals the page,
 * onProgressChanged drives the thin loader and ends loading at 95 percent, and onError shows the
 * offline panel for any code other than 200. prepare must run before any callback, since each
 * callback uses the fields it sets.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvelia.mobilock.nuovo.sdk.R;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ConnectionManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ApiLevel;

import java.util.HashMap;

public final class WebAppContainer extends android.widget.RelativeLayout implements com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp.IWebAppHandler {
    public static final Companion Companion = new Companion();
    /**
     * Set by onLoading to the opposite of its argument; onProgressChanged reads it so that loading
     * is ended only once per page load.
     */
    private boolean pageLoaded = false;
    @org.jetbrains.annotations.Nullable()
    private android.widget.LinearLayout mOfflineContainer;
    @org.jetbrains.annotations.Nullable()
    private android.widget.TextView mOfflineHeading;
    @org.jetbrains.annotations.Nullable()
    private android.widget.TextView mOfflineMessage;
    @org.jetbrains.annotations.Nullable()
    private android.widget.ImageView mOfflineImage;
    @org.jetbrains.annotations.Nullable()
    private android.widget.ProgressBar mProgressView;
    @org.jetbrains.annotations.Nullable()
    private android.widget.ProgressBar mLoader;
    @org.jetbrains.annotations.Nullable()
    private com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp.WebAppEngine mWebApp;
    @org.jetbrains.annotations.Nullable()
    private androidx.swiperefreshlayout.widget.SwipeRefreshLayout mSwipeLayout;
    private java.util.HashMap _$_findViewCache;
    @android.annotation.SuppressLint(value = {"InvalidR2Usage"})
    public final void prepare() {
        // Bind the child views by their ids
        int childCount = getChildCount();
        // Only direct children are checked here; the web engine sits inside the swipe layout, so
        // it is fetched from that layout below.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            int id = view.getId();
            if (id == R.id.offlineContainer) {
                mOfflineContainer = (LinearLayout) view;
            } else if (id == R.id.offlineHeading) {
                mOfflineHeading = (TextView) view;
            } else if (id == R.id.offlineMessage) {
                mOfflineMessage = (TextView) view;
            } else if (id == R.id.offlineImage) {
                mOfflineImage = (ImageView) view;
            } else if (id == R.id.webapp_loader) {
                mProgressView = (ProgressBar) view;
            } else if (id == R.id.loader) {
                mLoader = (ProgressBar) view;
            } else if (id == R.id.swipeView) {
                SwipeRefreshLayout layout = (SwipeRefreshLayout) view;
                mSwipeLayout = layout;
                mWebApp = (WebAppEngine) layout.findViewById(R.id.webAppEngine);
            }
        }
        mOfflineContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                WebAppEngine engine = WebAppContainer.this.getMWebApp();
                engine.reload();
                // Passing 200 marks the reload as a success, which hides the offline panel and
                // records a load or reload in ConnectionManager.
                WebAppContainer.this.onError(200);
            }
        });
        // Pull-to-refresh does the same as tapping the offline panel.
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                WebAppEngine engine = WebAppContainer.this.getMWebApp();
                engine.reload();
                WebAppContainer.this.onError(200);
            }
        });
    }
    
    @org.jetbrains.annotations.Nullable()
    public final android.widget.LinearLayout getMOfflineContainer() {
        return mOfflineContainer;
    }
    
    public final void setMOfflineContainer(@org.jetbrains.annotations.Nullable()
    android.widget.LinearLayout offlineContainer) {
        this.mOfflineContainer = offlineContainer;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final android.widget.TextView getMOfflineHeading() {
        return mOfflineHeading;
    }
    
    public final void setMOfflineHeading(@org.jetbrains.annotations.Nullable()
    android.widget.TextView offlineHeading) {
        this.mOfflineHeading = offlineHeading;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final android.widget.TextView getMOfflineMessage() {
        return mOfflineMessage;
    }
    
    public final void setMOfflineMessage(@org.jetbrains.annotations.Nullable()
    android.widget.TextView offlineMessage) {
        this.mOfflineMessage = offlineMessage;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final android.widget.ImageView getMOfflineImage() {
        return mOfflineImage;
    }
    
    public final void setMOfflineImage(@org.jetbrains.annotations.Nullable()
    android.widget.ImageView offlineImage) {
        this.mOfflineImage = offlineImage;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final android.widget.ProgressBar getMProgressView() {
        return mProgressView;
    }
    
    public final void setMProgressView(@org.jetbrains.annotations.Nullable()
    android.widget.ProgressBar progressView) {
        this.mProgressView = progressView;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final android.widget.ProgressBar getMLoader() {
        return mLoader;
    }
    
    public final void setMLoader(@org.jetbrains.annotations.Nullable()
    android.widget.ProgressBar loader) {
        this.mLoader = loader;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp.WebAppEngine getMWebApp() {
        return mWebApp;
    }
    
    public final void setMWebApp(@org.jetbrains.annotations.Nullable()
    com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp.WebAppEngine webApp) {
        this.mWebApp = webApp;
    }
    
    @org.jetbrains.annotations.Nullable()
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout getMSwipeLayout() {
        return mSwipeLayout;
    }
    
    public final void setMSwipeLayout(@org.jetbrains.annotations.Nullable()
    androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeLayout) {
        this.mSwipeLayout = swipeLayout;
    }
    
    /**
     * Shows the progress view and hides the page while loading, then restores the page when
     * loading ends; the offline panel is hidden in both cases.
     */
    @java.lang.Override()
    public void onLoading(boolean isLoading) {
        if (isLoading) {
            mProgressView.setVisibility(View.VISIBLE);
            mWebApp.setVisibility(View.INVISIBLE);
            // Slides the hidden page 1000 pixels down so that it can slide back into place when
            // loading ends.
            mWebApp.animate().translationY(1000.0F);
            mSwipeLayout.setRefreshing(true);
            mOfflineContainer.setVisibility(View.GONE);
        } else {
            // The slide back runs only when the page is not already visible, so repeated calls
            // with false do not restart the animation.
            if (mWebApp.getVisibility() != View.VISIBLE) {
                mWebApp.setVisibility(View.VISIBLE);
                mWebApp.animate().translationY(0.0F);
            }
            mProgressView.setVisibility(View.INVISIBLE);
            mSwipeLayout.setRefreshing(false);
            mOfflineContainer.setVisibility(View.GONE);
        }
        pageLoaded = !isLoading;
    }
    
    /**
     * Any code other than 200 counts as a failure. Either way, the first call marks the web app as
     * loaded and every later call marks it as reloaded.
     */
    @java.lang.Override()
    public void onError(int errorCode) {
        if (errorCode != 200) {
            // This must come before hiding the page. With progress 100 the loader is hidden, and
            // if pageLoaded is false onLoading(false) runs and makes the page visible again; the
            // next line then hides it.
            onProgressChanged(100);
            mWebApp.setVisibility(View.GONE);
            mOfflineContainer.setVisibility(View.VISIBLE);
        } else {
            mOfflineContainer.setVisibility(View.GONE);
        }
        if (!ConnectionManager.INSTANCE.isWebAppLoaded()) {
            ConnectionManager.INSTANCE.setWebAppLoaded(true);
        } else {
            ConnectionManager.INSTANCE.setWebAppReloaded(true);
        }
    }
    
    /**
     * Updates the loader bar, shows it only while the page is in progress, and ends the loading
     * state once the page is nearly done.
     */
    @java.lang.Override()
    public void onProgressChanged(int progress) {
        // The two-argument setProgress, which animates the change, exists only from Android Nougat
        // on.
        if (ApiLevel.INSTANCE.isAtLeastNougat()) {
            mLoader.setProgress(progress, true);
        } else {
            mLoader.setProgress(progress);
        }
        // The loader is visible for values 0 to 99; 100, or a negative value such as -1, hides it.
        if (progress >= 0 && progress < 100) {
            mLoader.setVisibility(View.VISIBLE);
        } else {
            mLoader.setVisibility(View.GONE);
        }
        // Treat the page as shown once it is nearly loaded
        if (progress >= 95 && !pageLoaded) {
            onLoading(false);
        }
    }
    
    public WebAppContainer(@org.jetbrains.annotations.Nullable()
    android.content.Context context, @org.jetbrains.annotations.Nullable()
    android.util.AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Delegates with no attribute set, as when the view is built in code rather than from a
     * layout.
     */
    public WebAppContainer(@org.jetbrains.annotations.Nullable()
    android.content.Context context) {
        this(context, null);
    }
    
    /**
     * Empties the view cache so that later lookups search the view tree again.
     */
    public void _$_clearFindViewByIdCache() {
        HashMap cache = this._$_findViewCache;
        if (cache != null) {
            cache.clear();
        }
    }
    
    /**
     * Creates the cache on first use and stores each findViewById result by id. A null result is
     * also stored, but it reads the same as a missing entry, so that id is searched again on each
     * call.
     */
    public android.view.View _$_findCachedViewById(int id) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap<>();
        }
        View view = (View) _$_findViewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            _$_findViewCache.put(id, view);
        }
        return view;
    }
    
    /**
     * Has no members; its only instance is the static Companion field, since the constructor is
     * private.
     */
    public static final class Companion {
        
        private Companion() {
            super();
        }
    }
}
