/*
 * Pairs a record id with the raw object text cut from page source.
 */
package app.drarania

data class HydrationRecord(
    val id: String,
    val text: String,
)
