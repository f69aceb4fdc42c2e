/*
 * Builds the lock-time screen in onCreate: the layout, a three-action speed dial whose selections
 * go to HomeSpeedDialListener, and a WebAppFragment placed in home_container. onResume sets the
 * offline banner from ConnectionManager each time the screen comes back. onPause puts a sticky
 * HomeScreenIsPaused on the SDK's event bus. Back presses go first to the NUBaseFragment in
 * home_container.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.ui.activities

import android.os.Bundle
import android.view.View
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.R
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.event.HomeScreenIsPaused
import com.fenvelia.mobilock.nuovo.sdk.internal.event.HomeScreenIsResumed
import com.fenvelia.mobilock.nuovo.sdk.internal.sync2.NUBaseFragment
import com.fenvelia.mobilock.nuovo.sdk.internal.sync2.WebAppFragment
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ConnectionManager
import com.leinardi.android.speeddial.SpeedDialActionItem
import com.leinardi.android.speeddial.SpeedDialView
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The home screen shown while the device is locked (enabled only then): the settings' home page in
 * the SDK's web view, an offline banner and the speed dial. Leaving it posts HomeScreenIsPaused,
 * which brings it back through the launcher.
 */
class NuovoHomeScreen : NUBaseActivity() {

    @JvmField
    var speedDial: SpeedDialView? = null

    @JvmField
    var networkView: View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.nuovo_home_screen)
        networkView = findViewById(R.id.network_view)
        speedDial = findViewById(R.id.speed_dial)
        speedDial!!.addActionItem(SpeedDialActionItem.Builder(R.id.speed_refresh, android.R.drawable.ic_popup_sync)
                .setLabel("Refresh").create())
        speedDial!!.addActionItem(SpeedDialActionItem.Builder(R.id.speed_extract_logs, android.R.drawable.ic_menu_save)
                .setLabel("Extract Logs").create())
        speedDial!!.addActionItem(SpeedDialActionItem.Builder(R.id.speed_upload_logs, android.R.drawable.ic_menu_upload)
                .setLabel("Upload Logs").create())
        speedDial!!.setOnActionSelectedListener(HomeSpeedDialListener(this))
        // This runs only on a fresh start. After recreation the fragment manager restores the
        // existing WebAppFragment, and replacing it again would build a new one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.home_container, WebAppFragment.newInstance()).commit()
        }
    }

    override fun onResume() {
        super.onResume()
        networkView!!.visibility = if (ConnectionManager.isOnline()) View.GONE else View.VISIBLE
    }

    override fun onPause() {
        // postSticky keeps the last such event on the bus, so a subscriber registered after the
        // pause still receives it.
        super.onPause()
        (Nuovo.instance() as NuovoInternal).bus().postSticky(HomeScreenIsPaused())
    }

    override fun onBackPressed() {
        // The activity's default back handling runs only when home_container holds no fragment or
        // the page's goBack() returns false.
        val page = supportFragmentManager.findFragmentById(R.id.home_container) as NUBaseFragment?
        if (page == null || !page.goBack()) {
            super.onBackPressed()
        }
    }

    /** The launcher came to the front while this screen runs: nothing to relaunch. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: HomeScreenIsResumed) {
    }
}
