// Stand-in for datatransport's drop reason (its real enum's supertype, from firebase-encoders-proto, is not on the compile class path), as the library branches name it.
package metrics

enum class DropReason {
    /**
     * Only one of datatransport's drop reasons is defined here.
     */
    MESSAGE_TOO_OLD,
}
