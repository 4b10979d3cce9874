// Stand-in for com.google.android.gms.drive.query (Query, Filters, SearchableField): filters over Drive metadata.
package com.google.android.gms.drive.query

import com.google.android.gms.drive.Metadata

/**
 * Filters here are predicates run locally on Metadata getters, unlike the Drive API, whose Query
 * only describes a search for Drive to run.
 */
class Filter internal constructor(internal val matches: (Metadata) -> Boolean)

class SearchableMetadataField<T> internal constructor(internal val of: (Metadata) -> T)

object SearchableField {
    @JvmField val MIME_TYPE = SearchableMetadataField { it.mimeType }
    @JvmField val STARRED = SearchableMetadataField { it.isStarred }
}

object Filters {
    fun <T> eq(field: SearchableMetadataField<T>, value: T) = Filter { field.of(it) == value }
    fun and(filter: Filter, vararg filters: Filter) = Filter { m -> filter.matches(m) && filters.all { it.matches(m) } }
}

/** Matches what all its filters match. */
class Query private constructor(internal val filter: Filter) {
    class Builder {
        private val filters = ArrayList<Filter>()
        fun addFilter(filter: Filter) = apply { filters.add(filter) }
        fun build() = Query(Filter { m -> filters.all { it.matches(m) } })
    }
}
