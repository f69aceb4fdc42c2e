/*
 * Records codes that have been consumed, so a code can be checked before it is accepted again.
 * save inserts one row per call into the used_codes Room table, and isCodeUsed scans the stored
 * rows for a match. Both reach the database through the Nuovo singleton and suppress every
 * exception.
 */
package com.fenvelia.mobilock.nuovo.sdk.internal.models

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.fenvelia.mobilock.nuovo.sdk.Nuovo
import com.fenvelia.mobilock.nuovo.sdk.internal.NuovoInternal

/**
 * Stores the codes that have been used.
 */
@Entity(tableName = "used_codes")
class UsedCodes {

    /**
     * Row id assigned by Room on insert while the field is still 0.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = Columns.ID)
    var id: Long = 0

    @ColumnInfo(name = Columns.CODE)
    @JvmField var mCode: String? = null

    interface Columns {
        companion object {
            const val ID = "id"
            const val CODE = "code"
        }
    }

    companion object {
        /**
         * Duplicates are not checked here, so saving the same code twice stores two rows.
         */
        fun save(code: String?) {
            try {
                val usedCodes = UsedCodes()
                usedCodes.mCode = code
                val nuovo = Nuovo.instance() as NuovoInternal
                nuovo.database()!!.usedCodesDao().insert(usedCodes)
            } catch (e: Exception) { }
        }

        // True once this code has been stored.
        fun isCodeUsed(code: String?): Boolean {
            // A database failure falls through to false, reporting the code as unused.
            try {
                val nuovo = Nuovo.instance() as NuovoInternal
                val all = nuovo.database()!!.usedCodesDao().all
                // Loads every stored row and compares with ==, so a null code matches any row
                // whose code is null.
                if (all != null && all.any { it.mCode == code }) {
                    return true
                }
            } catch (e: Exception) { }

            return false
        }
    }
}
