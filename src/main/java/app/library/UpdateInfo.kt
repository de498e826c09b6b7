/*
 * Data class bundling a required flag with nullable minVersion and message strings.
 */
package app.library

data class UpdateInfo(val required: Boolean, val minVersion: String?, val message: String?)
