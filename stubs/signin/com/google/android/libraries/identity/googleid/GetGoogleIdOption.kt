// Stand-in for Google's googleid library (com.google.android.libraries.identity.googleid), which no
// registry here serves: the credential option the app asks CredentialManager for. The answer comes
// from the sign-in stand-in (see README).
package com.google.android.libraries.identity.googleid

import android.os.Bundle
import androidx.credentials.GetCustomCredentialOption

class GetGoogleIdOption : GetCustomCredentialOption(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, Bundle(), Bundle(), false)
