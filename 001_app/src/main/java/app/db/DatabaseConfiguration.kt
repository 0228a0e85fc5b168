/*
 * Carries the immutable settings for opening a SQLite database through the given open-helper
 * callback.
 */
package app.db

import android.content.Context
import androidx.sqlite.db.SupportSQLiteOpenHelper

class DatabaseConfiguration(
    val context: Context,
    val name: String?,
    val callback: SupportSQLiteOpenHelper.Callback,
    val allowDataLoss: Boolean,
    val useNoBackupDirectory: Boolean
)
