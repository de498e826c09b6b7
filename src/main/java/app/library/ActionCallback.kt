/*
 * Wraps one captured value and a case number into a single-argument function, so one class serves
 * as several callbacks; the case decides how the captured value is cast and called.
 */
package app.library

import org.json.JSONObject

class ActionCallback(
    private val caseId: Int,
    private val captured: Any?,
) : (Any?) -> Any? {


    override fun invoke(input: Any?): Any? {
        return when (caseId) {
            // optInt gives 0 for a missing key, so an empty progress object reads "0 of 0".
            0 -> {
                val captured = captured as (String) -> Any?
                val progressJson = input as JSONObject
                captured("Matching songs: " + progressJson.optInt("done") + " of " + progressJson.optInt("total") + "…")
                Unit
            }
            // Case 2 returns the captured function's result, while cases 0 and 1 return Unit.
            2 -> {
                val captured = captured as () -> Any?
                captured()
            }
            1 -> {
                val captured = captured as () -> Any?
                captured()
                Unit
            }
            else -> Unit
        }
    }
}
