package app.library

import java.util.UUID
import kotlin.random.Random
import uniffi.encore_ffi.UniffiLib

        } else if (`index` == 21) {
    return UniffiLib.Companion.b()
        } else {
    return UniffiLib.Companion.a()
        }
