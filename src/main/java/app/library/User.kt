/*
 * Immutable user record: email, optional name and picture, owner flag.
 */
package app.library

data class User(val email: String, val name: String?, val picture: String?, val owner: Boolean)
