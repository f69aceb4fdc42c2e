/*
 * Base fragment that attaches its subclasses to the SDK event bus and gives them shared helpers
 * for layout inflation, hiding the keyboard and back handling. It registers with the bus in
 * onResume and unregisters in onDestroy. Because the settings subscriber is sticky, every
 * registration delivers the latest SyncSettingsHolder, which is passed to the
 * onSyncSettingsChanged hook that subclasses override. Failures in bus access, keyboard hiding and
 * that hook are caught and dropped.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.sync2

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.Fragment
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal
import com.fenvelia.mobilock.nuovo.sdk.internal.event.SyncSettingsHolder
import com.fenvelia.mobilock.nuovo.sdk.internal.models.SyncSettings
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.UiUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

open class NUBaseFragment: Fragment() {

    fun inflateLayout(inflater: LayoutInflater, layout: Int, container: ViewGroup?): View {
        // Inflates without attaching to the container, so the caller or fragment manager adds the
        // view, then calls UiUtils.inflate() before returning it.
        val view = inflater.inflate(layout, container, false)
        UiUtils.inflate()
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun hideKeyboard() {
        try {
            // With no activity the !! throws and the catch turns the call into a no-op. The
            // keyboard is hidden only when the focused view is an EditText.
            val view = this.activity!!.currentFocus
            if (view is EditText) {
                val inputMgr = getActivity()!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMgr.hideSoftInputFromWindow(view.windowToken, 0)
            }

        } catch (e:Exception) {
        }
    }

    /**
     * This method handles back press event returning this @return value back to activity tap on back key.
     * @return - true - Activity Event handled implicitly hence, no auto handling by Activity
     * @return - false - Activity backpress is handled by activity
     */
    open fun goBack(): Boolean {
        // By default every back press is claimed, so a subclass that wants the activity's own
        // handling must override this and return false.
        return true
    }

    /**
     * Common Register Unregister handling of EventBus. Sub classes use OnEventMainThread
     * annotations
     */
    override fun onDestroy() {
        try {
            if ((Nuovo.instance() as NuovoInternal).bus().isRegistered(this)) (Nuovo.instance() as NuovoInternal).bus().unregister(this)
        } catch (e: Exception) {
        }

        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()

        try {
            // EventBus rejects registering the same subscriber twice, so this check lets the
            // method run on every resume without throwing.
            if (!(Nuovo.instance() as NuovoInternal).bus().isRegistered(this)) {
                (Nuovo.instance() as NuovoInternal).bus().register(this)
            }
        } catch (e: Exception) {
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    internal open fun onEventMainThread(event: SyncSettingsHolder) {
        try {
            onSyncSettingsChanged(event.syncSettings)
        } catch (e: Exception) {
        }
    }

    open fun onSyncSettingsChanged (syncSettings: SyncSettings?) {
    }

}
