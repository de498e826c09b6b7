package app.library

class NameSubmitAction(
    private val focusManager: f1.g_2,
    private val onSubmit: (String) -> Unit,
    private val nameState: o0.x0_2<String>,
    private val pendingName: o0.x0_2<String>,
) : (e0.r0_2) -> Unit {
    /**
     * pendingName receives the raw text even when it is blank. onSubmit runs only for non-blank
     * input and gets it trimmed, for example "  Road trip " becomes "Road trip".
     */
    override fun invoke(scope: e0.r0_2) {
        f1.g_2.a(focusManager)
        pendingName.value = nameState.value
        if (!nameState.value.isBlank()) {
            onSubmit.invoke(nameState.value.trim().toString())
        }
    }
}
