/*
 * A SupportSQLiteQuery over fixed SQL with no arguments: bindTo binds nothing and argCount is 0.
 */
package app.db

import androidx.sqlite.db.SupportSQLiteProgram
import androidx.sqlite.db.SupportSQLiteQuery

class QueryStatement(@JvmField val query: String, val impl: Int) : SupportSQLiteQuery {
    override fun bindTo(statement: SupportSQLiteProgram) {}

    override val argCount: Int
        get() = 0

    override fun toString(): String {
        // Only impl 1 prints the query, in angle brackets.
        if (impl != 1) return super.toString()
        return "<$query>"
    }

    override val sql: String
        get() = query
}
