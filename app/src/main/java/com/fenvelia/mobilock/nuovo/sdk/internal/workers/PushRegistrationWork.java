/*
 * Schedules and runs a background job that sends a device's push registration id, for either FCM
 * or Pushy, through PushRegistrationManager. Callers build the request with
 * Companion.createWorkRequest, which delays the run by 30 seconds and requires a connected
 * network. doWork then reads the registration id and the work name from the input data, maps the
 * name to a registrar type and starts a PushToken sync on the io scheduler. If either value is
 * missing, the stored registration is cleared instead. The sync's outcome goes only to
 * TokenUpdateSubscriber, since doWork returns success without waiting.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.workers;

import android.content.Context;

import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkRequest;
import androidx.work.WorkerParameters;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.push.PushRegistrar;
import com.fenvelia.mobilock.nuovo.sdk.internal.push.PushRegistrar.PushToken;
import com.fenvelia.mobilock.nuovo.sdk.internal.push.PushRegistrar.RegistrarType;
import com.fenvelia.mobilock.nuovo.sdk.internal.push.PushRegistrationManager;

import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;

import rx.schedulers.Schedulers;

public final class PushRegistrationWork extends AbstractWorker {
    /**
     * Work name values that doWork compares against to choose FCM or Pushy as the registrar type.
     */
    @NotNull
    private static String fcmAction = "com.fenvelia.jobs.GCM_UPDATE";

    @NotNull
    private static String pushyAction = "com.fenvelia.jobs.PUSHY_UPDATE";

    /**
     * Input data key under which doWork looks up the work name.
     */
    @NotNull
    private static String workNameKey = "WORK_NAME";

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        @NotNull
        public static OneTimeWorkRequest createWorkRequest(@NotNull String workName,
                                                          @NotNull Data inputData) {
            // The work name is only added as a tag here. doWork reads it from inputData under
            // workNameKey, so the caller must also put it there, or the run clears the
            // registration.
            WorkRequest request = ((OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder)
                    new OneTimeWorkRequest.Builder(PushRegistrationWork.class)
                            .setInitialDelay(30, TimeUnit.SECONDS)
                            .setInputData(inputData)
                            .addTag(workName)
            ).setConstraints(new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
            ).build();

            return (OneTimeWorkRequest) request;
        }

        public final String getFcmAction() {
            return fcmAction;
        }

        public static String getPushyAction() {
            return pushyAction;
        }

        public final String getWorkNameKey() {
            return workNameKey;
        }
    }

    /**
     * Syncs the registration id from the input data with the push type chosen
     * by the work name; without both values the stored registration is cleared.
     *
     * @return always success
     */
    @Override
    @NotNull
    public Result doWork() {

        Data inputData = getInputData();

        String registrationId = inputData.getString(PushRegistrar.registrationIdKey);
        String workName = inputData.getString(workNameKey);

        PushRegistrationManager pushRegistrationManager =
                new PushRegistrationManager(Nuovo.Companion.instance().context());

        // Only null is checked, so an empty registration id or work name still goes down the sync
        // branch.
        if (registrationId != null && workName != null) {
            // A work name equal to neither action leaves registrarType null, and the PushToken is
            // built with it as is.
            RegistrarType registrarType = null;
            if (Intrinsics.areEqual(workName, fcmAction)) {
                registrarType = RegistrarType.FCM;
            } else if (Intrinsics.areEqual(workName, pushyAction)) {
                registrarType = RegistrarType.PUSHY;
            }

            // The sync runs asynchronously. A failure is only logged by TokenUpdateSubscriber and
            // never makes this work fail or retry.
            pushRegistrationManager.syncPushToken(new PushToken(registrarType, registrationId))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new TokenUpdateSubscriber());
        } else {
            pushRegistrationManager.clearAndUpdate();
        }

        Result result = Result.success();

        return result;
    }

    public final boolean clearAppDataOnAuthenticationFailure() {
        return false;
    }

    public final int getRetryLimit() {
        return 0;
    }

    public PushRegistrationWork(@NotNull Context context, @NotNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

}
