/*
 * Adds more cases to the captured-value callback. Map entries and collection elements are
 * formatted as strings, with "(this Map)" or "(this Collection)" in place of the container itself,
 * which avoids recursing into it.
 */
package app.library

    constructor(mutex: v9.c_2, waiter: v9.b_2) : this(5, mutex)
            4 -> {
                val captured = captured
                val entry = p as Map.Entry<*, *>
                val sb = StringBuilder()
                sb.append(if (entry.key === captured) "(this Map)" else entry.key.toString()).append('=')
                sb.append(if (entry.value === captured) "(this Map)" else entry.value.toString())
                sb.toString()
            }
            3 -> if (p === captured) "(this Collection)" else p.toString()
            else -> {
                val captured = captured as v9.c_2
                // Any other case casts the captured value and calls d(null) on it.
                captured.d(null)
                Unit
            }
