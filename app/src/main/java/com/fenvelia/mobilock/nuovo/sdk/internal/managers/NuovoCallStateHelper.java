/*
 * Enum singleton that tracks the phone's call state. isCallInProgress polls TelephonyManager
 * directly. listenCallStateForEndCall registers a broadcast receiver for phone-state changes. When
 * that receiver sees a change to idle, it asks ComplianceManager to reapply the outgoing-call
 * policy from sync settings and then unregisters itself. The callStateReceiver field is the state
 * shared between registering and unregistering.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.managers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager;
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.DeviceUtils;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * NuovoCallStateHelper is a helper class to take care of
 * baseline call state logic.
 */
public enum NuovoCallStateHelper {
    INSTANCE;

    public final boolean isCallInProgress() {
        // Any exception, including a null lookup failure, is treated as no call in progress.
        try {
            TelephonyManager telephonyManager = DeviceUtils.INSTANCE.getTelephonyManager();

            // Only OFFHOOK counts; a ringing but unanswered call returns false.
            return telephonyManager != null && telephonyManager.getCallState() ==
                    TelephonyManager.CALL_STATE_OFFHOOK;
        } catch (Exception ignore) {
            return false;
        }
    }

    public final void listenCallStateForEndCall() {
        try {
            // Each call replaces the field, so unRegisterReceiver later removes only the most
            // recently registered receiver.
            callStateReceiver = new CallBroadCastReceiver();
            Nuovo.Companion.instance().context().registerReceiver(callStateReceiver, callStateReceiver.getIntentFilter());

        } catch (Exception e) {
            //ignore;
        }
    }

    public final void unRegisterReceiver() {
        try {
            // The null check skips unregistering when listening never started. Exceptions such as
            // unregistering twice are swallowed.
            if (callStateReceiver != null) {
                Nuovo.Companion.instance().context().unregisterReceiver(callStateReceiver);
            }
        } catch (Exception e) {
            //ignore;
        }
    }

    @Nullable
    private CallBroadCastReceiver callStateReceiver;

    @Nullable
    public final CallBroadCastReceiver getCallStateReceiver() {
        return callStateReceiver;
    }

    public final void setCallStateReceiver(@Nullable CallBroadCastReceiver callStateReceiver) {
        this.callStateReceiver = callStateReceiver;
    }

    public final class CallBroadCastReceiver extends BroadcastReceiver {

        @NotNull
        public final IntentFilter getIntentFilter() {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            return intentFilter;
        }

        /**
         * Starts at 0, which equals CALL_STATE_IDLE, so an initial idle broadcast is not treated
         * as a change.
         */
        private int lastState;

        @Override
        public void onReceive(@NotNull Context context, @NotNull Intent intent) {
            if (intent.getExtras() == null) {
                return;
            }

            String stateStr = intent.getExtras().getString(TelephonyManager.EXTRA_STATE);
            String number = intent.getExtras().getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // Any missing or unrecognised EXTRA_STATE maps to idle.
            int state = TelephonyManager.CALL_STATE_IDLE;
            if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
                state = TelephonyManager.CALL_STATE_IDLE;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(stateStr)) {
                state = TelephonyManager.CALL_STATE_OFFHOOK;
            } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
                state = TelephonyManager.CALL_STATE_RINGING;
            }
            // Only transitions act. For example, RINGING then OFFHOOK then IDLE triggers the
            // policy exactly once, on the final step.
            if (lastState != state) {
                if (state == TelephonyManager.CALL_STATE_IDLE) {
                    AppLog.log("call ended..going to apply outgoing call policy as per dashboard");
                    ComplianceManager.INSTANCE.allowOutgoingCallAsPerSyncSettings();
                    // The receiver removes itself after the first call ends, so listening must be
                    // restarted for the next call.
                    unRegisterReceiver();
                }
                lastState = state;
            }
        }
    }
}
