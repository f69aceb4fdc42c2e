/*
 * Sets up the SDK's shared runtime: initialize() registers account and broadcast listeners, then
 * queues internal setup on a single worker thread, and init() later applies the caller's
 * NuovoConfiguration on that same thread. initializeInternalSync and init each read the stored
 * AppConfig, pass it through updateAppConfig (which defaults or overrides the base URL, saves it
 * and rebuilds the Retrofit RestApi), so api and bus only work after those steps. The initialised
 * and initialising flags block repeat init calls and make the enrollment helper queries throw
 * until init has succeeded. enrollDeviceInternal combines the auth token, a stored flag and
 * ComplianceManager's answers to choose which status event to post.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal

import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import com.fenvelia.mobilock.nuovo.sdk.EnrollmentMode
import com.fenvelia.mobilock.nuovo.sdk.EnrollmentStatus
import com.fenvelia.mobilock.nuovo.sdk.NUDeviceInfo
import com.fenvelia.mobilock.nuovo.sdk.NuovoConfiguration
import com.fenvelia.mobilock.nuovo.sdk.NuovoException
import com.fenvelia.mobilock.nuovo.sdk.NuovoSdkException
import com.fenvelia.mobilock.nuovo.sdk.internal.auth.AuthTokenManager
import com.fenvelia.mobilock.nuovo.sdk.internal.component.AccountRemovedReceiver
import com.fenvelia.mobilock.nuovo.sdk.internal.component.BatteryReceiver
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoPackageUpdateReceiver
import com.fenvelia.mobilock.nuovo.sdk.internal.component.PhoneUnlockedReceiver
import com.fenvelia.mobilock.nuovo.sdk.internal.component.ShutDownReceiver
import com.fenvelia.mobilock.nuovo.sdk.internal.component.SimStateChangeReceiver
import com.fenvelia.mobilock.nuovo.sdk.internal.component.NuovoTimeZoneChangeReceiver
import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.EventBus as EnrollmentEvents
import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.NuovoController
import com.fenvelia.mobilock.nuovo.sdk.internal.controllers.ReminderNotifier
import com.fenvelia.mobilock.nuovo.sdk.internal.db.NUDatabase
import com.fenvelia.mobilock.nuovo.sdk.internal.http.NUHttpLoggingInterceptor
import com.fenvelia.mobilock.nuovo.sdk.internal.http.NUHttpInterceptor
import com.fenvelia.mobilock.nuovo.sdk.internal.http.RestApi
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog
import com.fenvelia.mobilock.nuovo.sdk.internal.logfile.ConsoleTree
import com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto.LogFileUploader
import com.fenvelia.mobilock.nuovo.sdk.internal.models.AppConfig
import com.fenvelia.mobilock.nuovo.sdk.internal.models.DeviceMetrics
import com.fenvelia.mobilock.nuovo.sdk.internal.models.JsonTypeAdapterFactory
import com.fenvelia.mobilock.nuovo.sdk.internal.policy.ComplianceManager
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.ApiLevel
import com.fenvelia.mobilock.nuovo.sdk.internal.utils.NuovoConstants
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import org.greenrobot.eventbus.EventBus
import rx.Single
import rx.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Keeps all SDK state in instance fields, so every caller must reach the same instance; subclasses
 * use the protected init, query and enrollment members.
 */
abstract class NuovoInternal {

        /**
         * Held weakly so the SDK does not keep the context alive; once the referent is cleared,
         * context() throws and the receiver registrations are skipped.
         */
        private var contextRef: WeakReference<Context>? = null
        private val logPrefix = "NU:: "

        private var database: NUDatabase? = null
        private var appConfig: AppConfig? = null

        private var configuration: NuovoConfiguration? = null
        /**
         * Set only inside init's background task, after the stored config has been applied; the
         * helper queries throw while it is false.
         */
        private var initialised = false
        // From init until its background task has ended.
        @Volatile private var initialising = false
        /**
         * Lets init skip initializeInternalSync once that has completed; stays false if it threw
         * partway.
         */
        private var internalInitDone = false

        /**
         * One worker thread, so init's task and the task queued by initialize run one after the
         * other, never at once; pooledScheduler wraps it for Rx.
         */
        private val executor = Executors.newFixedThreadPool(1)
        private val pooledScheduler = Schedulers.from(executor)

        /**
         * Only stored on the pre-Oreo path; on Oreo and later the receiver is handed to
         * AccountManager and no reference is kept here.
         */
        private var accountChangeListener: AccountRemovedReceiver? = null

        private var restApi: RestApi? = null

        /**
         * Throws NullPointerException until initNetworkAdapters has built restApi, that is until
         * updateAppConfig has run without error.
         */
        internal fun api(): RestApi {
            return restApi!!
        }

        /**
         * Same result as api(), for property syntax.
         */
        internal val api: RestApi
            get() = restApi!!

        internal fun appConfig(): AppConfig? {
            return appConfig
        }

        internal fun database(): NUDatabase? {
            return database
        }

        private var eventBus: EventBus? = null

        /**
         * Throws until initialize has built this private EventBus instance, which is separate from
         * the library's default bus.
         */
        internal fun bus(): EventBus {
            return eventBus!!
        }

        internal val bus: EventBus
            get() = eventBus!!

        /**
         * Must run before init. The context is stored before context!! is checked, so a null
         * context throws at NuovoPreferences.initialise after contextRef is set. Each receiver
         * registration has its own try, so one failure does not stop the rest, and failures are
         * dropped silently.
         */
        internal fun initialize(context: Context?) {
            contextRef = WeakReference(context)
            eventBus = EventBus.builder().build()
            AppLog.addLogAdapter(LogFileUploader.Companion.getInstance());
            AppLog.setTag(logPrefix)
            NuovoPreferences.initialise(context!!)

            try {
                // On Oreo and later account changes are watched through AccountManager for
                // "com.google" accounts only, with an immediate first callback; Handler() binds to
                // the calling thread's Looper, so that thread needs one or the catch below
                // swallows the error.
                if (ApiLevel.isAtLeastOreo()) {
                    val accountManager = AccountManager.get(contextRef!!.get())
                    accountManager.addOnAccountsUpdatedListener(
                            AccountRemovedReceiver(), Handler(),
                            true, arrayOf("com.google")
                    )
                } else {
                    accountChangeListener = AccountRemovedReceiver()
                    contextRef!!.get()!!.registerReceiver(accountChangeListener,
                            accountChangeListener?.createIntentFilter())
                }
            } catch (e: Exception) {
            }

            try {
                val receiver = NuovoPackageUpdateReceiver()
                contextRef?.get()
                        ?.registerReceiver(receiver, NuovoPackageUpdateReceiver.createIntentFilter())
            } catch (e: Exception) {
            }

            try {
                contextRef?.get()
                        ?.registerReceiver(ShutDownReceiver(),
                                ShutDownReceiver.createIntentFilter())
            } catch (e: Exception) {
            }

            try {
                contextRef?.get()
                        ?.registerReceiver(SimStateChangeReceiver(),
                                SimStateChangeReceiver.companion.createIntentFilter())
            } catch (e: Exception) {
            }

            try {
                contextRef?.get()
                        ?.registerReceiver(PhoneUnlockedReceiver(),
                                PhoneUnlockedReceiver.createIntentFilter())
            } catch (e: Exception) {
            }

            try {
                contextRef?.get()
                        ?.registerReceiver(NuovoTimeZoneChangeReceiver(),
                                NuovoTimeZoneChangeReceiver.companion.createIntentFilter())
            } catch (e: Exception) {
            }

            try {
                contextRef?.get()
                        ?.registerReceiver(BatteryReceiver(),
                                BatteryReceiver.createIntentFilter())
            } catch (e: Exception) {
            }


            // Queues InitialisationTask on the single worker; its result is not observed.
            Single.fromCallable(InitialisationTask<Any>(this))
                    .subscribeOn(pooledScheduler)
                    .subscribe()
        }

        /**
         * Empties the settings, app config and messages tables; does nothing before the database
         * is opened, and if one delete throws, the tables after it are left as they are.
         */
        internal fun clearStorage() {
            try {
                if (database != null) {
                    database?.settingsDao()?.deleteSettings()
                    database?.appConfigDao()?.deleteAll()
                    database?.messagesDao()?.deleteAll()
                }
            } catch (e: Exception) {
            }
        }

        /**
         * The context passed may be null if the weak referent has been cleared.
         */
        fun deviceInfoInternal(): NUDeviceInfo {
            return DeviceMetrics.collectExternal(contextRef?.get())
        }

        /**
         * Branches in order: not enrolled and ComplianceManager allows enrollment now stores the
         * key, signals start and checks enrollment; enrolled posts ENROLLED and rechecks;
         * otherwise a mode other than NOT_SUPPORTED gives NOT_READY_FOR_INLINE_ENROLLMENT, else
         * DEVICE_NOT_SUPPORTED. Because && short-circuits, an enrolled device never reaches
         * canEnrollDeviceNow, so that case does not throw before init; a not-enrolled one does.
         */
        protected fun enrollDeviceInternal(context: Context?, enrollmentKey: String?) {
            DialogEventBridge.updateContext(context)
            if (!isEnrolledInternal() && canEnrollDeviceNow()) {
                AppLog.logMessage("Attempting an Enroll")
                NuovoPreferences.putValue("enrollment_code", enrollmentKey)
                EnrollmentEvents.onEnrollmentStarted()
                NuovoController.checkEnrollment()
            } else if (isEnrolledInternal()) {
                AppLog.logMessage("Device Already Enrolled")
                DialogEventBridge.postEnrollmentEvent(EnrollmentStatus.ENROLLED)
                NuovoController.checkEnrollment()
            } else if (isDeviceSupported) {
                AppLog.logMessage("Device Not Ready for Inline Enrollment")
                DialogEventBridge.postEnrollmentEvent(EnrollmentStatus.NOT_READY_FOR_INLINE_ENROLLMENT)
            } else {
                AppLog.logMessage("Device Not Supported")
                DialogEventBridge.postEnrollmentEvent(EnrollmentStatus.DEVICE_NOT_SUPPORTED)
            }
        }

        /**
         * Throws if initialize never ran or the context has been collected, since null cannot be
         * cast to Context.
         */
        open fun context(): Context {
            return contextRef?.get() as Context
        }

        protected open fun init(nuovoConfiguration: NuovoConfiguration) {
            // Only set to true after the background task below succeeds, so a failed init can be
            // called again once that task has ended.
            if (initialised || initialising) throw NuovoException("Already Initialised")
            initialising = true

            // Runs on the single worker, doing internal setup first if it has not completed;
            // doAfterTerminate clears initialising on success or error, so the guard above
            // reopens.
            Single.fromCallable(Callable {
                if (!internalInitDone) {
                    initializeInternalSync()
                }
                var initDone = false
                try {
                    if (nuovoConfiguration.logToConsole()) {
                        AppLog.addLogAdapter(ConsoleTree())
                    }
                    AppLog.log("Initialising Core Components")
                    configuration = nuovoConfiguration
                    DialogEventBridge.initialize(configuration!!.eventListener())
                    // blockingGet is allowed here because this runs off the caller's thread;
                    // updateAppConfig then puts configuration's URL over the stored one and
                    // rebuilds api.
                    val storedConfig = database!!.appConfigDao().config.blockingGet()
                    updateAppConfig(storedConfig, nuovoConfiguration)
                    // Set before onInitialised, so helper queries made from the listener's
                    // callback do not throw.
                    initialised = true
                    DialogEventBridge.onInitialised()
                    initDone = initialised
                } catch (e: Exception) {
                    // Exceptions are only logged; if one is thrown before initialised is set, init
                    // can be called again once initialising has been cleared.
                    AppLog.error(e, "Exception while initialising")
                }
                initDone
            })
                    .doAfterTerminate { initialising = false }
                    .subscribeOn(pooledScheduler)
                    .subscribe()
        }




        /**
         * Throws before init has succeeded; any enrollment mode except NOT_SUPPORTED counts as
         * supported.
         */
        protected open val isDeviceSupported: Boolean
            get() {
                if (!initialised)
                    throw NuovoSdkException("Call " +
                            "Nuovo.instance().init(Configuration) before using the helper functions.")
                return ComplianceManager.enrollmentMode != EnrollmentMode.NOT_SUPPORTED
            }

        /**
         * Both must hold: a valid auth token with the flag unset, or the flag set without a token,
         * counts as not enrolled.
         */
        internal fun isEnrolledInternal(): Boolean {
            return AuthTokenManager.isAuthenticated()
                    && NuovoPreferences.getBoolean("nu_is_enrolled")
        }

        @Synchronized
        internal fun initializeInternalSync() {
            AppLog.log("Initialising Internal Core Components")

            database = NUDatabase.getDatabase(contextRef!!.get())
            // When no database is returned, config loading and network setup are skipped, so api
            // stays unset.
            if (database != null) {
                val appConfigDao = database!!.appConfigDao()
                val appConfig = appConfigDao.config.blockingGet()
                updateAppConfig(appConfig, null)
            }

            ComplianceManager.initialize()
            ReminderNotifier.logReady()
            NuovoController.checkEnrollment()
            // Set last, so a throw above leaves it false and the next init runs setup again.
            internalInitDone = true
        }

        /**
         * Returns false on any exception, for example a null database at the insert, and then api
         * is not rebuilt. With no stored config the default is used and configuration's URL is not
         * applied; with a stored config and configuration.url() non-null, that URL replaces
         * mBaseURL; the internal path passes null and keeps the stored URL.
         */
        private fun updateAppConfig(newConfig: AppConfig?, configuration: NuovoConfiguration?): Boolean {
            try {
                AppLog.log("*****Updating App Config****")
                appConfig = newConfig

                if (appConfig == null) {
                    AppLog.logMessage("Initializing a default config")
                    appConfig = AppConfig("https://app.vendor.example", null, null, null, false, -1)
                } else if (configuration?.url() != null) {
                    appConfig?.mBaseURL = configuration?.url()
                }

                // Saved before the client is built, so the stored row matches the base URL api
                // uses.
                database!!.appConfigDao().insert(appConfig)
                AppLog.log("App Config fetched %s", appConfig)
                initNetworkAdapters()
                return true
            } catch (e: Exception) {
            }
            return false
        }

        fun isLockedInternal(): Boolean {
            return NuovoPreferences.getBoolean("nu_is_locked")
        }

        /**
         * False until init has stored a configuration.
         */
        internal fun isLoggingEnabled(): Boolean {
            return if (configuration != null) {
                configuration!!.logToConsole()
            } else {
                false
            }
        }

        /**
         * Throws before init has succeeded; the mode comes from ComplianceManager unchanged.
         */
        protected fun possibleEnrollmentModeInternal(): EnrollmentMode? {
            if (!initialised)
                throw NuovoSdkException("Call " +
                        "Nuovo.instance().init(Configuration) before using the helper functions.")
            return ComplianceManager.enrollmentMode
        }

        protected fun canEnrollDeviceNow(): Boolean {
            if (!initialised)
                throw NuovoSdkException("Call " +
                        "Nuovo.instance().init(Configuration) before using the helper functions.")
            return ComplianceManager.canEnrollNow()
        }

        /**
         * Each call builds a new client and RestApi, replacing the previous one. A base URL
         * Retrofit rejects makes it throw, which updateAppConfig catches and reports as false.
         */
        private fun initNetworkAdapters() {
            if (appConfig == null) return

            val interceptor = NUHttpInterceptor()
            // Logs no bodies or headers: they hold the token and enrolment key, and logs are uploaded.
            interceptor.setLevel(NUHttpLoggingInterceptor.Level.NONE)

            val httpClient = OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .connectTimeout(NuovoConstants.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .readTimeout(NuovoConstants.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build()

            restApi = Retrofit.Builder()
                    .client(httpClient)
                    .baseUrl(appConfig!!.mBaseURL)
                    .addConverterFactory(GsonConverterFactory.create(GsonBuilder().registerTypeAdapterFactory(JsonTypeAdapterFactory())
                            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                            .create()))
                    .addCallAdapterFactory(
                            RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                    .build().create(RestApi::class.java)
        }

        companion object {
                fun handleIntent(intent: Intent?) {
                        return
                }
        }

}
