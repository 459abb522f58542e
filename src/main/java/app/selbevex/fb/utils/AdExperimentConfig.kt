/*
 * Holds the settings of one ad experiment: whether it is on, its id, rollout percentage and salt.
 */
package app.selbevex.fb.utils

data class AdExperimentConfig(
    val enabled: Boolean,
    val experimentId: String,
    val rolloutPercent: Int,
    val salt: String,
)
