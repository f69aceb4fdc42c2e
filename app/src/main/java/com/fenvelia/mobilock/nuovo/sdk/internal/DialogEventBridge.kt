/*
 * Routes SDK events to a registered NuovoEventListener and, when the listener returns false or is
 * absent, shows built-in dialogs instead. updateContext must be called with a UI context before
 * any dialog path runs, because showMessage, the dialog branches of postEnrollmentEvent and
 * onActivateDeviceAdmin all read mUIContext with a non-null assertion. mDialog holds the dialog
 * this object last created, and each new dialog first dismisses the one still showing. Strings
 * come from the SDK's own context, while dialogs are built on the UI context.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal

import android.app.AlertDialog
import android.app.Dialog
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout
import android.widget.TextView
import com.fenvelia.mobilock.nuovo.sdk.EnrollmentStatus
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.NuovoEventListener
import com.fenvelia.mobilock.nuovo.sdk.R
import com.fenvelia.mobilock.nuovo.sdk.internal.event.MessageEvent
import com.fenvelia.mobilock.nuovo.sdk.internal.models.Message
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceAdminUtils
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils
import java.lang.ref.WeakReference

/**
 * A process-wide singleton, so the listener, current dialog and UI context live in one place.
 */
object DialogEventBridge {
  /**
   * Set by initialize; while null, every listener call yields null or false, so the built-in
   * fallbacks run.
   */
  private var mEventListener: NuovoEventListener? = null
  /**
   * Exposed as a plain field to other code in the module; each dialog path overwrites it with the
   * dialog it builds.
   */
  @JvmField internal var mDialog: Dialog? = null
  /**
   * Held weakly so the bridge does not keep a UI context alive; once it is collected, get()
   * returns null and the context!! calls inside the try blocks throw and are only printed.
   */
  private var mUIContext: WeakReference<Context>? = null

  /**
   * Builds a plain alert with one OK button; it is not cancelable, so only that button closes it.
   */
  private fun showMessage(message: String?) {
    // Read outside the try, so calling this before updateContext throws to the caller.
    val context = mUIContext!!.get()
    try {
      // If already any progress dialog is showing then, clear that
      if (mDialog != null && mDialog!!.isShowing) {
        mDialog!!.dismiss()
      }
      mDialog = AlertDialog.Builder(context).create()
      // Requested before show(), while window features can still be set.
      mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
      (mDialog as AlertDialog).setMessage(message)

      mDialog?.setCanceledOnTouchOutside(false)

      (mDialog as AlertDialog).setButton(AlertDialog.BUTTON_POSITIVE,
          context!!.getText(R.string.nuovo_ok),
          DialogInterface.OnClickListener { _, _ ->
            mDialog?.dismiss()
            // Cleared so later code sees that no dialog is current.
            mDialog = null
          })

      mDialog?.setCancelable(false)
      mDialog?.setCanceledOnTouchOutside(false)
      mDialog?.show()
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Returns whatever Intent the listener supplies, or null when no listener is registered.
   */
  fun postLockedEvent(): Intent? {
    return mEventListener?.onDeviceLocked()
  }

  fun postUnlockedEvent() {
    mEventListener?.onDeviceUnLocked()
  }

  fun initialize(listener: NuovoEventListener?) {
    mEventListener = listener
  }

  /**
   * Dismisses a dialog shown on the old context before switching, though mDialog itself keeps the
   * reference.
   */
  fun updateContext(context: Context?) {
    mDialog?.apply {
      if (isShowing) {
        dismiss()
      }
    }

    mUIContext = WeakReference(context)
  }

  /**
   * Status of the device enrollment
   */
  fun postEnrollmentEvent(status: EnrollmentStatus): Boolean {
    val context = Nuovo.instance().context()
    // A missing listener counts as unhandled, so the fallback dialog is shown.
    val result = mEventListener?.onEnrollmentStatusUpdated(status) ?: false

    when (status) {
      // Progress states show the progress layout whatever the listener returned.
      EnrollmentStatus.IN_PROGRESS, EnrollmentStatus.KNOX_ACTIVATION_IN_PROGRESS, EnrollmentStatus.KNOX_ACTIVATION_COMPLETE -> {
        val message = context?.getString(R.string.nuovo_progress)

        val context = mUIContext!!.get()

        try {
          // If already any progress dialog is showing then, clear that
          if (mDialog != null && mDialog!!.isShowing) {
            mDialog!!.dismiss()
          }
          mDialog = Dialog(context!!)
          mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
          // Stretches the window to full width so the inflated layout is not squeezed.
          mDialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
          val contentView = View.inflate(context, R.layout.enrollment_progress, null)
          val params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
          mDialog!!.setContentView(contentView, params)

          mDialog!!.setCancelable(false)
          mDialog!!.setCanceledOnTouchOutside(false)
          mDialog!!.show()
        } catch (e: Exception) {
          e.printStackTrace()
        }

      }

      // From here on, each message is shown only when the listener did not handle the status.
      EnrollmentStatus.DEVICE_NOT_SUPPORTED -> {
        if (!result) {
          val message = context?.getString(R.string.nuovo_device_not_supported)
          showMessage(message)
        }
      }

      EnrollmentStatus.NOT_READY_FOR_INLINE_ENROLLMENT -> {
        if (!result) {
          val message = context?.getString(R.string.nuovo_device_not_ready)
          showMessage(message)
        }
      }

      EnrollmentStatus.FAILED -> {
        if (!result) {
          // NO_INTERNET gets its own message, and any other code is formatted with the status code
          // and description.
          val message = if (status.code() == EnrollmentStatus.NO_INTERNET) context?.getString(R.string.nuovo_no_internet) else context?.getString(R.string.nuovo_device_enrollment_failed,
              status.code(),
              status.description())
          showMessage(message)
        }
      }

      // Consent dialog: the positive button gets DeviceAdminClickListener and the negative
      // CancelEnrollmentClickListener, both given this bridge.
      EnrollmentStatus.WAITING_FOR_DEVICE_ADMIN -> {
        if (!result) {
          val context = mUIContext!!.get()

          try {
            // If already any progress dialog is showing then, clear that
            if (mDialog != null && mDialog!!.isShowing) {
              mDialog!!.dismiss()
            }

            val builder = AlertDialog.Builder(context)
            val contentView = View.inflate(context, R.layout.device_admin_consent, null)

            val introText = contentView.findViewById<View>(R.id.intro) as TextView
            val stepOneText = contentView.findViewById<View>(R.id.step_one_text) as TextView
            val stepTwoText = contentView.findViewById<View>(R.id.step_two_text) as TextView

            // Html.fromHtml renders markup held in the string resources.
            introText.text = Html.fromHtml(context?.getString(R.string.nuovo_activate_admin_help))
            stepOneText.text = Html.fromHtml(context?.getString(R.string.nuovo_knox_step_one))
            stepTwoText.text = Html.fromHtml(context?.getString(R.string.nuovo_knox_step_two))

            builder.setView(contentView)

            mDialog = builder.create()
            mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)

            mDialog?.setCanceledOnTouchOutside(false)

            (mDialog as AlertDialog).setButton(AlertDialog.BUTTON_POSITIVE,
                context!!.getText(R.string.nuovo_understand),
                DeviceAdminClickListener(this, context))

            (mDialog as AlertDialog).setButton(AlertDialog.BUTTON_NEGATIVE,
                context.getText(R.string.nuovo_cancel),
                CancelEnrollmentClickListener(this))

            mDialog?.setCancelable(false)
            mDialog?.setCanceledOnTouchOutside(false)
            mDialog?.show()
          } catch (e: Exception) {
            e.printStackTrace()
          }

        }
      }

      EnrollmentStatus.ENROLLED -> {
        if (!result) {
          val message = context?.getString(R.string.nuovo_device_enrolled)
          showMessage(message)
        }
      }

      // Handed to DeviceUtils whatever the listener returned.
      EnrollmentStatus.ENROLLMENT_CANCELLED_BY_USER -> {
        DeviceUtils.handleEnrollmentStatus()
      }
      else -> { }
    }

    // Returns false in every case; the listener's result only decides whether a fallback dialog
    // appears.
    return false
  }

  /**
   * Hands a new reminder to the listener, or posts it on the bus when the listener did not handle it
   */
  fun postNewReminder(message: Message) {
    // A true result consumes the reminder; otherwise it goes out as a MessageEvent on the
    // NuovoInternal bus.
    val result = mEventListener?.postNewReminder(message) ?: false

    if (!result) {
      // The cast assumes the shared instance is a NuovoInternal.
      val nuovoInternal = Nuovo.instance() as NuovoInternal
      nuovoInternal.bus.post(MessageEvent(message))
    }
  }

  fun onInitialised() {
    mEventListener?.onLibraryInitialised()
  }

  /**
   * Request Device Admin consent
   */
  fun onActivateDeviceAdmin(deviceAdminExplanationString: String) {
    try {
      val context = mUIContext!!.get()

      // Opens the system prompt asking the user to activate the SDK's admin component, showing the
      // given explanation text.
      val desiredAdminIntent = Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN)
      desiredAdminIntent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, DeviceAdminUtils.Companion.getAdminComponent())
      desiredAdminIntent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, deviceAdminExplanationString)
      // A null context skips the launch, and any exception is ignored, so the caller gets no sign
      // of failure.
      context?.startActivity(desiredAdminIntent)
    } catch(ignored: Exception) { }
  }
}
