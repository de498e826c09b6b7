/*
 * Renders infoCard or HintTextField by case, casting the stored arguments to match.
 */
package app.library

            0 -> infoCard(label, firstArg as String, secondArg as String, p1 as Composer, 1)
            1 -> HintTextField(label, firstArg as String, secondArg as (String) -> Unit, p1 as Composer, 433)
