package app.db

import app.analytics.AnalyticsTracker

class QueryStatement(@JvmField val query: String, val impl: Int) : SqlQuery {
    override fun bind(statement: Statement) {}

    override fun toString(): String {
        // Only impl 1 wraps the query in angle brackets, e.g. "<SELECT 1>"; other values use the
        // default text.
        if (impl != 1) return super.toString()
        return AnalyticsTracker.concat(StringBuilder("<"), query, '>')
    }

    override fun getQuery(): String {
        return query
    }
}
