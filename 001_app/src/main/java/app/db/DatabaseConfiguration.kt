package app.db

import android.content.Context
import app.sqlite.DatabaseCallback

/**
 * Settings holder with read-only properties; name may be null.
 */
class DatabaseConfiguration(
    val context: Context,
    val name: String?,
    val callback: DatabaseCallback,
    val allowDataLoss: Boolean,
    val useNoBackupDirectory: Boolean
)
