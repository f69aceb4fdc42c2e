package com.fenvelia.mobilock.nuovo.sdk.internal.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.fenvelia.mobilock.nuovo.sdk.internal.models.UsedCodes;

import java.util.List;

/**
 * REPLACE means an insert with an existing id overwrites that row. getAll and deleteAll act on
 * every stored code at once.
 */
@Dao
public interface UsedCodesDao {
    /**
     * Insert a used code.
     * @param code the code to insert
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(@org.jetbrains.annotations.Nullable UsedCodes code);


    /**
     * Get list of all used codes.
     * @return list of used codes
     */
    @Query("SELECT * FROM used_codes")
    @org.jetbrains.annotations.NotNull List<UsedCodes> getAll();

    /**
     * Delete all codes.
     */
    @Query("DELETE FROM used_codes")
    void deleteAll();
}
