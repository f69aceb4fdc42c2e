/*
 * Home-screen activity that blocks search, app-switch, soft-key and Home long-press input and
 * starts the SDK home screen. On each resume or back press it posts HomeScreenIsResumed to the
 * bus. If no subscriber takes that event, the bus emits NoSubscriberEvent, which this class
 * catches to call launchHomeScreen. A sticky HomeScreenIsPaused does the same. The launch is gated
 * by a companion flag that is shared by all instances and reset to true in onCreate.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.R
import com.fenvelia.mobilock.nuovo.sdk.internal.DialogEventBridge
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.event.HomeScreenIsPaused
import com.fenvelia.mobilock.nuovo.sdk.internal.event.HomeScreenIsResumed
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import org.greenrobot.eventbus.NoSubscriberEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NuovoLauncher : NUBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The companion flag is reset on every create, so a false value set through setLaunchHome
        // lasts only until the next launcher instance is created.
        launchHome = true
        setContentView(R.layout.nuovo_launcher)
    }

    override fun onSearchRequested(): Boolean {
        return false
    }

    override fun onPostResume() {
        super.onPostResume()
        (Nuovo.instance() as NuovoInternal).bus().post(HomeScreenIsResumed())
    }

    override fun onBackPressed() {
        super.onBackPressed()
        (Nuovo.instance() as NuovoInternal).bus().post(HomeScreenIsResumed())
    }

    override fun onKeyDown(
            keyCode: Int,
            event: KeyEvent
    ): Boolean {
        // Returning true consumes these keys, so the framework never handles them.
        if (keyCode == KeyEvent.KEYCODE_SOFT_LEFT || keyCode == KeyEvent.KEYCODE_SOFT_RIGHT ||
                keyCode == KeyEvent.KEYCODE_APP_SWITCH) {
            return true
        } else if (keyCode == KeyEvent.KEYCODE_SEARCH) {

            // Intercepting the Search Key and doing nothing about it.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {

        if (event.keyCode == KeyEvent.KEYCODE_SEARCH) {
            // Only the first down press is tracked; repeated downs fall through to super and reach
            // onKeyDown, which also consumes them.
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (event.repeatCount == 0) {
                    window.decorView.keyDispatcherState.startTracking(event, this)
                    return true
                }
            } else if (event.action == KeyEvent.ACTION_UP) {
                window.decorView.keyDispatcherState.handleUpEvent(event)
                // A tracked, uncanceled release is consumed, so no search action follows the
                // press.
                if (event.isTracking && !event.isCanceled) {
                    return true
                }
            }
            return super.dispatchKeyEvent(event)
        }

        return super.dispatchKeyEvent(event)
    }

    override fun onKeyLongPress(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // A Home long press is consumed only when this activity is the task root; in every other
        // case false is returned without calling super.
        if (keyCode == KeyEvent.KEYCODE_HOME && isTaskRoot) {
            return true
        }
        return false
    }

    private fun launchHomeScreen() {
        try {
            if (launchHome) {
                // Any intent returned by DialogEventBridge.postLockedEvent is started in place of
                // the home screen. When it returns null, the NuovoHomeScreen component is enabled
                // first and then started in a new task.
                var startIntent = DialogEventBridge.postLockedEvent()
                if (startIntent == null) {
                    DeviceUtils.setComponentEnabled(this, true, NuovoHomeScreen::class.java)
                    startIntent = Intent(this, NuovoHomeScreen::class.java)
                    startIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(startIntent)
            }
        } catch (e: Exception) {
            AppLog.error("Exception while starting HomeScreen %s", e)
        }
    }


    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    internal fun onMessageEvent(event: HomeScreenIsPaused?) {
        launchHomeScreen()
    }

    // An undelivered event is expected to be HomeScreenIsResumed; anything else is logged.
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: NoSubscriberEvent) {
        try {
            // For any other wrapped event the cast throws ClassCastException, which is caught and
            // logged, and no launch takes place.
            event.originalEvent as HomeScreenIsResumed
            launchHomeScreen()
        } catch (e: Exception) {
            AppLog.error("Exception while receiving no subscription event")

        }
    }

    companion object {

        /**
         * The flag is static state shared across all launcher instances.
         */
        private var launchHome = true

        fun setLaunchHome(launchHome: Boolean) {
            Companion.launchHome = launchHome
        }

        fun getLaunchHome(): Boolean {
            return launchHome
        }
    }
}
