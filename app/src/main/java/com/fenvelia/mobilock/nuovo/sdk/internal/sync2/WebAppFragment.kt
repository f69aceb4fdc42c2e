/*
 * Hosts a WebAppEngine inside a WebAppContainer, passes back presses and pause, resume and destroy
 * on to the engine, and reloads sync settings from the database. SettingsLoader reads the settings
 * on an I/O thread, and they are delivered on the main thread to a HomePageSyncListener built with
 * this fragment. This happens once in onViewCreated and again each time the sticky settings event
 * arrives. Because onPause unregisters from the bus and the base onResume registers again, each
 * resume redelivers the sticky event and starts another load.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.sync2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.R
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.event.SyncSettingsHolder
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp.WebAppContainer
import com.fenvelia.mobilock.nuovo.sdk.internal.ui.webapp.WebAppEngine
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class WebAppFragment : NUBaseFragment() {

    private var webApp: WebAppEngine? = null
    private var webAppContainer: WebAppContainer? = null

    companion object {
        fun newInstance(): WebAppFragment {
            val args = Bundle()

            val fragment = WebAppFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * These static accessors expose the private engine and container. Both return null before
         * onCreateView has run.
         */
        @JvmStatic fun getWebApp(fragment: WebAppFragment) = fragment.webApp
        @JvmStatic fun getWebAppContainer(fragment: WebAppFragment) = fragment.webAppContainer
    }

    /**
     * Returns true only when the engine had history to step back through. Otherwise it returns
     * false, so the activity handles the key itself.
     */
    override fun goBack(): Boolean {
        if (webApp != null) {
            if (webApp!!.canGoBack()) {
                webApp!!.goBack()
                return true
            }
        }
        return false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflateLayout(inflater, R.layout.webview_fragment, container)

        // The container layout is inflated without a parent and added to the root, which must be a
        // FrameLayout or the cast throws. The engine and container are then looked up inside it by
        // id.
        val layout = inflater.inflate(R.layout.webapp_container, null)

        (view as FrameLayout).addView(layout)

        webApp = view.findViewById(R.id.webAppEngine)
        webAppContainer = view.findViewById(R.id.webAppContainer)

        return view
    }

    override fun onDestroy() {
        try {
            webApp!!.release()
        } catch (e: Exception) {
        }

        super.onDestroy()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    override fun onEventMainThread(event: SyncSettingsHolder) {
        // The settings carried by the event are not used; the current settings are read from the
        // database again.
        Single.fromCallable(SettingsLoader.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                HomePageSyncListener(
                    this
                )
            )
    }

    override fun onPause() {
        super.onPause()
        try {
            webApp!!.onPause()
        } catch (e: Exception) {
        }
        (Nuovo.instance() as NuovoInternal).bus().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        try {
            webApp!!.onResume()
        } catch (e: Exception) {
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        webAppContainer!!.prepare()

        Single.fromCallable(SettingsLoader.instance)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                HomePageSyncListener(
                    this
                )
            )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
