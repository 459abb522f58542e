/*
 * Wraps ContextCompat.registerReceiver with RECEIVER_EXPORTED fixed, so callers pass only the
 * receiver and the filter.
 */
package compat

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import androidx.core.content.ContextCompat

/** Registers [receiver] exported, as broadcasts from other apps (the download manager) need. */
fun Context.registerReceiverCompat(receiver: BroadcastReceiver, filter: IntentFilter) {
    ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_EXPORTED)
}
