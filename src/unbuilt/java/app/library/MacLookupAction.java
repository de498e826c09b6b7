/*
 * Starts a Mac lookup from a six-character input. It marks loading, shows a status message and
 * passes a LinkPairingCoroutine holding all five states to n9.v_2.o in the stored scope.
 */
package app.library;

public final class MacLookupAction implements e9.a_2 {
    public final s9.c_2 scope;
    public final androidx.compose.runtime.MutableState loadingFlag;
    public final androidx.compose.runtime.MutableState macInput;
    public final androidx.compose.runtime.MutableState statusText;
    public final androidx.compose.runtime.MutableState pairingState;
    public final androidx.compose.runtime.MutableState onFound;

    public MacLookupAction(s9.c_2 scope, androidx.compose.runtime.MutableState loadingFlag, androidx.compose.runtime.MutableState macInput, androidx.compose.runtime.MutableState statusText, androidx.compose.runtime.MutableState pairingState, androidx.compose.runtime.MutableState onFound) {
        this.scope = scope;
        this.loadingFlag = loadingFlag;
        this.macInput = macInput;
        this.statusText = statusText;
        this.pairingState = pairingState;
        this.onFound = onFound;
    }

    @Override
    public final Object invoke() {
        // Runs only when not already loading and the input is exactly 6 characters; a 5 or 7
        // character input does nothing.
        if (!((Boolean) this.loadingFlag.getValue()).booleanValue() && ((String) this.macInput.getValue()).length() == 6) {
            // Loading is set before the coroutine is built, so a second call ignores the request
            // until the flag is cleared.
            this.loadingFlag.setValue(Boolean.TRUE);
            this.statusText.setValue("Looking for the Mac…");
            n9.v_2.o(this.scope, null, new LinkPairingCoroutine(this.pairingState, this.macInput, this.statusText, this.loadingFlag, this.onFound, null), 3);
        }
        return r8.o_2.a;
    }
}
