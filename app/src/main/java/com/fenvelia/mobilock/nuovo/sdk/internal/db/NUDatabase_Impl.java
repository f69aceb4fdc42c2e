/*
 * The concrete database: creates the version 8 tables, validates them on open, sets up change
 * tracking and builds each DAO lazily. createOpenHelper wraps a RoomOpenHelper delegate into the
 * configured SQLite helper factory. onOpen stores the connection and starts invalidation tracking,
 * which the Observable and LiveData DAO reads depend on. Each DAO getter creates its
 * implementation once under the instance lock and returns that same object afterwards.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

/**
 * What Room's processor would generate for NUDatabase: the schema of version 8 and the DAOs.
 */
public final class NUDatabase_Impl extends NUDatabase {
  /**
   * This list drives dropping, validating, clearing and change tracking, so a new table must be
   * added here as well as in createAllTables, or it is neither checked nor observed.
   */
  static final String[] TABLES = {"settings", "config", "messages", "lock_schedule", "lock_schedule_analytics", "used_codes"};

  private SyncSettingsDao _syncSettingsDao;
  private AppConfigDao _appConfigDao;
  private MessageDao _messageDao;
  private LockScheduleDao _lockScheduleDao;
  private LockScheduleAnalyticsDao _lockScheduleAnalyticsDao;
  private UsedCodesDao _usedCodesDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The delegate version 8 must match the version in the @Database annotation.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(8) {
      @Override
      public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `settings` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `allow_usb_debugging` INTEGER NOT NULL, `allow_safe_mode` INTEGER NOT NULL, `allow_factory_reset` INTEGER NOT NULL, `allow_messaging_app` INTEGER NOT NULL, `allow_outgoing_calls` INTEGER NOT NULL, `device_state` INTEGER NOT NULL, `device_state_reason` TEXT, `frp_id` TEXT, `frp_ids` TEXT, `add_account` TEXT NOT NULL, `mapped_imsi_numbers` TEXT, `ping_duration` INTEGER NOT NULL, `hide_agent` INTEGER NOT NULL, `homepage_url` TEXT, `persist_do_state` INTEGER NOT NULL, `lock_on_sim_swap` INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `config` (`id` TEXT NOT NULL, `base_url` TEXT, `qr_code_key` TEXT, `raw` TEXT, `auto_enroll` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` TEXT NOT NULL, `content` TEXT, `sender_id` TEXT, `sender_name` TEXT, `sent_at` TEXT, `seen_at` TEXT, `ack` INTEGER NOT NULL, PRIMARY KEY(`id`))");
        db.execSQL("CREATE TABLE IF NOT EXISTS `lock_schedule` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT, `start_schedule` INTEGER NOT NULL DEFAULT -1, `end_schedule` INTEGER NOT NULL DEFAULT -1, `lock_date` INTEGER NOT NULL DEFAULT -1, `lock_on_last_day_of_month` INTEGER NOT NULL DEFAULT 0, `unlock_after` INTEGER NOT NULL DEFAULT 0, `lock_only_offline` INTEGER NOT NULL DEFAULT 0, `lock_even_online` INTEGER NOT NULL DEFAULT 0, `first_lock_date_in_millis` INTEGER NOT NULL DEFAULT -1, `next_lock_date_in_millis` INTEGER NOT NULL DEFAULT -1)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `lock_schedule_analytics` (`schedule_unique_id` TEXT, `name` TEXT, `date_time` INTEGER NOT NULL DEFAULT 0, `status` INTEGER NOT NULL DEFAULT 0, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        db.execSQL("CREATE TABLE IF NOT EXISTS `used_codes` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `code` TEXT)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // On open Room compares this stored hash with the identity strings passed to
        // RoomOpenHelper below and fails if they differ, so both must change together.
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'nuovo-schema-8')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase db) {
        // Drops every listed table; room_master_table is not in TABLES and stays.
        for (String table : TABLES) {
          db.execSQL("DROP TABLE IF EXISTS `" + table + "`");
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase db) {
      }

      @Override
      public void onOpen(SupportSQLiteDatabase db) {
        mDatabase = db;
        // Installs the invalidation tracker on this connection so that writes to TABLES notify the
        // DAO observers.
        internalInitInvalidationTracker(db);
      }

      /**
       * After a migration every table of this version must be there.
       */
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        for (String table : TABLES) {
          // TableInfo.read returns no columns for a table that does not exist, so this checks only
          // that each table is there, not its columns or types.
          if (TableInfo.read(db, table).columns.isEmpty()) {
            // A false result makes Room refuse to open the database.
            return new RoomOpenHelper.ValidationResult(false, "table " + table + " is missing");
          }
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "nuovo-schema-8", "nuovo-schema-8");
    // The helper comes from the factory in the config and opens the file under the configured name
    // with the callback above.
    return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
        .name(config.name).callback(_openCallback).build());
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The tracker watches the same TABLES list as the schema code.
    return new InvalidationTracker(this, TABLES);
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread.
    assertNotMainThread();
    final SupportSQLiteDatabase _db = getOpenHelper().getWritableDatabase();
    beginTransaction();
    try {
      for (String table : TABLES) {
        // Deletes rows but keeps the tables and schema; all tables are cleared in one transaction,
        // so a failure part way rolls every delete back.
        _db.execSQL("DELETE FROM `" + table + "`");
      }
      setTransactionSuccessful();
    } finally {
      endTransaction();
    }
  }

  @Override
  public synchronized SyncSettingsDao settingsDao() {
    // The synchronized getter yields one DAO per database instance; this pattern repeats for each
    // DAO below.
    if (_syncSettingsDao == null) _syncSettingsDao = new SyncSettingsDaoImpl(this);
    return _syncSettingsDao;
  }

  @Override
  public synchronized AppConfigDao appConfigDao() {
    if (_appConfigDao == null) _appConfigDao = new ConfigDaoImpl(this);
    return _appConfigDao;
  }

  @Override
  public synchronized MessageDao messagesDao() {
    if (_messageDao == null) _messageDao = new MessageDaoImpl(this);
    return _messageDao;
  }

  @Override
  public synchronized LockScheduleDao lockScheduleDao() {
    if (_lockScheduleDao == null) _lockScheduleDao = new LockScheduleDaoImpl(this);
    return _lockScheduleDao;
  }

  @Override
  public synchronized LockScheduleAnalyticsDao lockScheduleAnalyticsDao() {
    if (_lockScheduleAnalyticsDao == null) _lockScheduleAnalyticsDao = new LockScheduleAnalyticsDaoImpl(this);
    return _lockScheduleAnalyticsDao;
  }

  @Override
  public synchronized UsedCodesDao usedCodesDao() {
    if (_usedCodesDao == null) _usedCodesDao = new UsedCodesDaoImpl(this);
    return _usedCodesDao;
  }
}
