/*
 * Cases 0 to 12 index the list with the numeric argument, throwing on a bad index, and return
 * null. Other cases call each element with the argument.
 */
package app.library

class ListItemGetter(
    private val caseId: Int,
    private val items: List<Any?>,
) : (Any?) -> Any? {

    override fun invoke(p: Any?): Any? {
        return if (caseId in 0..12) {
            val index = (p as Number).toInt()
            // Only the bounds check of the lookup matters here.
            items[index]
            null
        } else {
            for (i in 0 until items.size) {
                (items[i] as (Any?) -> Any?).invoke(p)
            }
            Unit
        }
    }
}
