/*
 * Wraps a query string as a SearchRequest, printed as Search(query=…).
 */
package app.library

data class SearchQuery(val query: String) : SearchRequest {
    override fun toString(): String = "Search(query=$query)"
}
