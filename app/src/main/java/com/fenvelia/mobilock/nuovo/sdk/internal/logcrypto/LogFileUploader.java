package com.fenvelia.mobilock.nuovo.sdk.internal.logcrypto;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.WorkManager;

import com.fenvelia.mobilock.nuovo.sdk.Nuovo;
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoPreferences;
import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.Priority;
import com.fenvelia.mobilock.nuovo.sdk.internal.logfile.FileTree;
import com.fenvelia.mobilock.nuovo.sdk.internal.workers.UploadLogFiles;

import java.io.File;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import rx.Observable;
import rx.schedulers.Schedulers;

@Metadata(bv = {1, 0, 3}, d1 = "\0L\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\n\u0002\u0010\u000e\n\u0002\b\u0007\n\u0002\u0010\u0002\n\0\n\u0002\u0010\u0011\n\u0002\u0018\u0002\n\0\n\u0002\u0010\u000b\n\u0002\b\u0002\n\u0002\u0018\u0002\n\0\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0002\b\u0003\b\0\u0018\0 \u001f2\u00020\u0001:\u0001\u001fB\u0011\b\u0002\u0012\b\u0010\u0002\u001a\u0004\u0018\u00010\u0003\u00a2\u0006\u0002\u0010\u0004J#\u0010\u0011\u001a\u00020\u00122\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u00150\u00142\u0006\u0010\u0016\u001a\u00020\u0017H\u0016\u00a2\u0006\u0002\u0010\u0018J\b\u0010\u0019\u001a\u00020\u001aH\u0016J+\u0010\u001b\u001a\b\u0012\u0004\u0012\u00020\u001d0\u001c2\f\u0010\u0013\u001a\b\u0012\u0004\u0012\u00020\u00150\u00142\b\u0010\u0005\u001a\u0004\u0018\u00010\u0006H\u0002\u00a2\u0006\u0002\u0010\u001eR\u0016\u0010\u0005\u001a\u0004\u0018\u00010\u00068VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u0007\u0010\bR\u0014\u0010\t\u001a\u00020\n8VX\u0096\u0004\u00a2\u0006\u0006\u001a\u0004\b\u000b\u0010\fR\u0010\u0010\u0002\u001a\u0004\u0018\u00010\u0003X\u0082\u0004\u00a2\u0006\u0002\n\0R\u001c\u0010\r\u001a\u0004\u0018\u00010\u0006X\u0086\u000e\u00a2\u0006\u000e\n\0\u001a\u0004\b\u000e\u0010\b\"\u0004\b\u000f\u0010\u0010\u00a8\u0006 ", d2 = {"Lcom/fenvelia/mobilock/nuovo/sdk/internal/bamboo/utils/LogFileTree;",
        "Lcom/fenvelia/mobilock/nuovo/sdk/internal/bamboo/tree/FileTree;", "mContext", "Landroid/content/Context;",
        "(Landroid/content/Context;)V", "key", "Ljavax/crypto/SecretKey;", "getKey", "()Ljavax/crypto/SecretKey;",
        "logHeader", "", "getLogHeader", "()Ljava/lang/String;", "secretKey", "getSecretKey", "setSecretKey",
        "(Ljavax/crypto/SecretKey;)V", "filesReady", "", "files", "", "Ljava/io/File;", "externalMemory", "",
        "([Ljava/io/File;Z)V", "logLabel", "Lcom/fenvelia/mobilock/nuovo/sdk/internal/bamboo/Priority;",
        "storeFilesExternal", "Lrx/Observable;", "Ljava/lang/Void;",
        "([Ljava/io/File;Ljavax/crypto/SecretKey;)Lrx/Observable;", "Companion", "app_fullsdkRelease"}, k = 1, mv = {1,
        1, 16})
public final class LogFileUploader extends FileTree {
    private static LogFileUploader instance;
    public static final Companion Companion = new Companion();
    @Nullable
    private SecretKey secretKey;
    private final Context mContext;

    public static final class Companion {

        private Companion() {
        }

        @Nullable
        public static LogFileUploader getInstance() {
            if (instance == null) {
                Nuovo.Companion companion = Nuovo.Companion;
                instance = new LogFileUploader(companion.instance().context(), (DefaultConstructorMarker) null);
            }
            return instance;
        }
    }

    public /* synthetic */ LogFileUploader(Context context, DefaultConstructorMarker defaultConstructorMarker) {
        this(context);
    }

    public static final Context contextOf(LogFileUploader uploader) {
        return uploader.mContext;
    }

    private LogFileUploader(Context context) {
        super(context);
        this.mContext = context;
    }

    @Nullable
    public final SecretKey getSecretKey() {
        return this.secretKey;
    }

    public final void setSecretKey(@Nullable SecretKey secretKey) {
        this.secretKey = secretKey;
    }

    @Override
    @NotNull
    public String getLogHeader() {
        Context context = this.mContext;
        String pkgName = context.getPackageName();
        PackageInfo pkgInfo = null;
        try {
            pkgInfo = this.mContext.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // falls back to a placeholder version below
        }
        String versionName = pkgInfo != null ? pkgInfo.versionName : "XX";
        int versionCode = pkgInfo != null ? pkgInfo.versionCode : 0;
        int deviceSdk = Build.VERSION.SDK_INT;
        String deviceOsVersion = Build.VERSION.RELEASE;
        String deviceModel = Build.MODEL;
        String deviceId = Settings.Secure.getString(this.mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        return String.format("\n Package: %s\nBuild: %s (%d)\nAndroid ID: %s\nHardware Model: %s\nOS Version: %s %s\n\n", pkgName, versionName, versionCode, deviceId, deviceModel, deviceOsVersion, deviceSdk);
    }

    @Override
    @NotNull
    public Priority getPriority() {
        return Priority.INFO;
    }

    @Override
    @Nullable
    public SecretKey getEncryptionKey() {
        String keyString = NuovoPreferences.INSTANCE.getString("LOG_SECRET");
        if (this.secretKey == null) {
            if (keyString == null) {
                // first use: create a key and store it Base64-encoded
                this.secretKey = CryptoUtils.INSTANCE.generateKey();
                NuovoPreferences.INSTANCE.putValue("LOG_SECRET", Base64.encodeToString(this.secretKey.getEncoded(), Base64.DEFAULT));
            } else {
                this.secretKey = new SecretKeySpec(Base64.decode(keyString, Base64.DEFAULT), "AES");
            }
        }
        return this.secretKey;
    }

    @Override
    public void handleFiles(@NotNull File[] files, boolean externalMemory) {
        if (externalMemory) {
            SecretKey localKey = getEncryptionKey();
            Observable.fromCallable(new UploadTask(this, files, localKey)).subscribeOn(Schedulers.io()).subscribe(new UploadSubscriber());
            return;
        }
        for (File file : files) {
            Data data = new Data.Builder().putString(UploadLogFiles.FILE_PATH_KEY, file.getPath()).build();
            WorkManager.getInstance().enqueueUniqueWork("com.fenvelia.mobilock.worker.onetime.LogFileUploadWork", ExistingWorkPolicy.APPEND, UploadLogFiles.Companion.createWorkRequest(data));
        }
    }
}
