/*
 * Runs Room schema migrations by executing SQL files bundled in the app's assets. The constructor
 * keeps the asset manager and builds the 7-to-8 migration. That migration turns its target version
 * into an asset directory and passes it to execMigrateDirectory. That method hands each listed
 * file to execSingleMigration, which reads the file, strips comments and surrounding whitespace,
 * and runs what remains in one execSQL call. Failures are logged or printed and never rethrown, so
 * the migration carries on past a bad file.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.fenvelia.mobilock.nuovo.sdk.internal.bamboo.AppLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;
import kotlin.text.Regex;

public final class RoomDBMigrationHelper {
    // Asset directory holding the SQL files of one target version, e.g. db/v_08
    private final String SQL_DIR_PATTERN = "db" + File.separator + "v_%02d";

    /**
     * Set once in the constructor and read by both exec methods to list and open asset files.
     */
    private AssetManager mAssetManager;
    // Matches /* ... */ block comments, also across lines
    private final Pattern mCommentPattern = Pattern.compile("/\\*[^*]*\\*+(?:[^*/][^*]*\\*+)*/",
            Pattern.DOTALL);

    /**
     * Built in the constructor so the anonymous migration can reach this helper's asset manager;
     * handed out by getMigrationList.
     */
    private final Migration MIGRATION_7_8;

    public RoomDBMigrationHelper(@NonNull Context context) {
        mAssetManager = context.getAssets();

        MIGRATION_7_8 = new Migration(7, 8) {
            @Override
            public void migrate(@NonNull SupportSQLiteDatabase database) {
                try {
                    StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
                    // endVersion is 8 for this migration, and %02d zero-pads it to two digits, so
                    // the directory name follows the target version.
                    String format = String.format(SQL_DIR_PATTERN, Arrays.copyOf(new Object[]{endVersion}, 1));
                    Intrinsics.checkExpressionValueIsNotNull((Object) format, "java.lang.String.format(format, *args)");
                    RoomDBMigrationHelper.this.execMigrateDirectory(database, format);
                } catch (Exception e) {
                    // Any exception is only logged, so migrate still returns normally.
                    AppLog.error(e, "Exception on migration from version 7 to 8");
                }
            }
        };
    }

    public final void execMigrateDirectory(@NonNull SupportSQLiteDatabase db, @NonNull
            String directory) {
        try {
            AssetManager assetManager = this.mAssetManager;
            if (assetManager == null) {
                Intrinsics.throwNpe();
            }
            // Files run in the order list returns them; a listing failure goes to the IOException
            // handler below and nothing is executed.
            String[] files = assetManager.list(directory);
            if (files == null) {
                Intrinsics.throwNpe();
            }
            int length = files.length;
            int index = 0;
            while (index < length) {
                String fileName = files[index];
                try {
                    StringBuilder sb = new StringBuilder();
                    sb.append(directory);
                    String separator = File.separator;
                    sb.append(separator);
                    sb.append(fileName);
                    // The path is relative to the assets root, the directory and file name joined
                    // by the platform separator.
                    String filePath = sb.toString();
                    AppLog.info(" File to migrate: " + filePath, new Object[0]);
                    execSingleMigration(db, filePath);
                } catch (Exception e) {
                    // a failing file does not stop the remaining ones
                }
                index++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void execSingleMigration(@NonNull SupportSQLiteDatabase db, @NonNull
            String file) {
        String content;
        try {
            // The whole asset is read as UTF-8 in chunks of 1024 chars until read returns -1.
            char[] buffer = new char[1024];
            StringBuilder sb = new StringBuilder();
            AssetManager assetManager = this.mAssetManager;
            if (assetManager == null) {
                Intrinsics.throwNpe();
            }
            InputStreamReader inputStreamReader = new InputStreamReader(assetManager.open(file), StandardCharsets.UTF_8);
            while (true) {
                int read = inputStreamReader.read(buffer, 0, 1024);
                if (read < 0) {
                    content = sb.toString();
                    break;
                }
                sb.append(buffer, 0, read);
            }
            inputStreamReader.close();
        } catch (Exception e) {
            AppLog.error(e, "Exception while read migration file content");
            e.printStackTrace();
            // A read failure leaves content empty, so the isEmpty check below skips execution.
            content = "";
        }
        if (!TextUtils.isEmpty(content)) {
            Matcher matcher = this.mCommentPattern.matcher(content);
            String withoutComments = matcher.replaceAll("");
            Intrinsics.checkExpressionValueIsNotNull((Object) withoutComments, "mCommentPattern.matcher(\u2026mments\n\t\t\t.replaceAll(\"\")");
            // (?m) makes ^ match at every line start, so the indentation of each line is removed,
            // not only the start of the file.
            Regex leadingWhitespace = new Regex("(?m)^\\s+");
            CharSequence sql = leadingWhitespace.replace(withoutComments, "");
            int end = sql.length() - 1;
            int start = 0;
            boolean startFound = false;
            // A manual trim: start moves forward past chars <= 32 (space, tab, newline and other
            // control chars), then end moves back. For "ALTER x;\n", start stays 0 and end drops
            // from the newline to ';'.
            while (start <= end) {
                boolean isWhitespace = sql.charAt(startFound ? end : start) <= 32;
                if (!startFound) {
                    if (!isWhitespace) {
                        startFound = true;
                    } else {
                        start++;
                    }
                } else if (!isWhitespace) {
                    break;
                } else {
                    end--;
                }
            }
            String statement = sql.subSequence(start, end + 1).toString();
            try {
                // The whole cleaned file goes to a single execSQL call; an error is logged with
                // the file and statement and not rethrown.
                db.execSQL(statement);
                AppLog.info("%s Migrated successfully: %s", file, statement);
            } catch (Throwable th) {
                AppLog.error("%s Migration failed: %s", file, statement);
                th.printStackTrace();
            }
        }
    }

    @NonNull
    public final Migration[] getMigrationList() {
        // Holds only the 7-to-8 migration; each call returns a new array wrapping the same
        // instance.
        return new Migration[]{this.MIGRATION_7_8};
    }
}
