// Stand-in for the device's Google account provider, which can't be had here. It answers the app's
// CredentialManager request with a Google ID token for a stand-in account, which the API stand-in
// (stubs/api) accepts. It is declared in the manifest as a credential provider; see README.
package standin.signin

import android.content.Context
import android.os.Bundle
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import java.util.concurrent.Executor
import org.json.JSONObject

class StandInCredentialProvider(@Suppress("UNUSED_PARAMETER") context: Context) : CredentialProvider {
    override fun isAvailableOnDevice() = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        if (request.credentialOptions.none { it.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL }) {
            executor.execute { callback.onError(NoCredentialException()) }
            return
        }
        val account = JSONObject().put("iss", "stand-in.accounts.example").put("email", ACCOUNT_EMAIL).put("name", ACCOUNT_NAME)
        val token = listOf(JSONObject().put("alg", "none"), account).joinToString(".") {
            Base64.encodeToString(it.toString().toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        } + ".stand-in"
        val data = Bundle().apply { putString(GoogleIdTokenCredential.BUNDLE_KEY_ID_TOKEN, token) }
        executor.execute { callback.onResult(GetCredentialResponse(CustomCredential(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data))) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) = executor.execute { callback.onError(CreateCredentialUnsupportedException()) }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) = executor.execute { callback.onResult(null) }

    companion object {
        const val ACCOUNT_EMAIL = "listener@rewind.example"
        const val ACCOUNT_NAME = "Sam Listener"
    }
}
