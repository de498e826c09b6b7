package app.library

import org.json.JSONObject

class ActionCallback(
    private val caseId: Int,
    private val captured: Any?,
) : (Any?) -> Any? {

    /**
     * This constructor selects the fallback case and keeps only the mutex; the waiter is not
     * stored.
     */
    constructor(mutex: v9.c_2, waiter: v9.b_2) : this(5, mutex)

    override fun invoke(p: Any?): Any? {
        return when (caseId) {
            0 -> {
                val captured = captured as (String) -> Any?
                val obj = p as JSONObject
                // optInt gives 0 for missing keys, so incomplete progress reads "0 of 0".
                captured("Matching songs: " + obj.optInt("done") + " of " + obj.optInt("total") + "…")
                Unit
            }
            4 -> {
                val captured = captured
                val entry = p as Map.Entry<*, *>
                val sb = StringBuilder()
                // Identity rather than equality is compared, so a map that contains itself prints
                // "(this Map)" instead of recursing.
                sb.append(if (entry.key === captured) "(this Map)" else entry.key.toString()).append('=')
                sb.append(if (entry.value === captured) "(this Map)" else entry.value.toString())
                sb.toString()
            }
            // A collection containing itself prints "(this Collection)" instead of recursing.
            3 -> if (p === captured) "(this Collection)" else p.toString()
            2 -> {
                val captured = captured as () -> Any?
                captured()
            }
            1 -> {
                val captured = captured as () -> Any?
                captured()
                Unit
            }
            else -> {
                // The secondary constructor always lands here.
                val captured = captured as v9.c_2
                captured.d(null)
                Unit
            }
        }
    }
}
