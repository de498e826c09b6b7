/*
 * A function object whose behavior depends on mode. Mode 0 reads the item at a numeric position
 * and returns null. Every other mode casts the argument to w1.l0_2 and passes each element, cast
 * to w1.m0_2, to a static call with two zero arguments, then returns Unit.
 */
package app.library

private class ItemListLambda(
    private val mode: Int,
    private val items: ArrayList<*>
) : (Any?) -> Any? {
    override fun invoke(obj: Any?): Any? {
        when (mode) {
            0 -> {
                // An argument that isn't a Number throws ClassCastException, and a Double such as
                // 2.7 truncates to index 2.
                val position = (obj as Number).toInt()
                items[position]
                return null
            }
            1 -> {
                val scope = obj as w1.l0_2
                val size = items.size
                for (i in 0 until size) {
                    // Modes 1 and 2 make the same call, d, for each element.
                    w1.l0_2.d(scope, items[i] as w1.m0_2, 0, 0)
                }
                return Unit
            }
            2 -> {
                val scope = obj as w1.l0_2
                val size = items.size
                for (i in 0 until size) {
                    w1.l0_2.d(scope, items[i] as w1.m0_2, 0, 0)
                }
                return Unit
            }
            3 -> {
                val scope = obj as w1.l0_2
                val size = items.size
                for (i in 0 until size) {
                    w1.l0_2.g(scope, items[i] as w1.m0_2, 0, 0)
                }
                return Unit
            }
            4 -> {
                val scope = obj as w1.l0_2
                val size = items.size
                for (i in 0 until size) {
                    w1.l0_2.f(scope, items[i] as w1.m0_2, 0, 0)
                }
                return Unit
            }
            else -> {
                val scope = obj as w1.l0_2
                val lastIndex = items.lastIndex
                // An empty list gives a lastIndex of -1, so no call happens. Otherwise indices 0
                // through lastIndex each get f, as in mode 4.
                if (lastIndex >= 0) {
                    var itemIndex = 0
                    while (true) {
                        w1.l0_2.f(scope, items[itemIndex] as w1.m0_2, 0, 0)
                        if (itemIndex == lastIndex) {
                            break
                        }
                        itemIndex++
                    }
                }
                return Unit
            }
        }
    }
}
