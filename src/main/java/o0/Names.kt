// The obfuscated Compose runtime names that the app's compiled-form code uses, pointed at the real types.
package o0

typealias x0_2<T> = androidx.compose.runtime.MutableState<T>
