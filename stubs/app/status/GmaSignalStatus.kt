// Stand-ins for the Google Mobile Ads signal-state enums (not served) whose UNKNOWN values SignalState starts from.
package app.status

enum class FirstStatus { UNKNOWN }

enum class SecondStatus { UNKNOWN }

enum class ThirdStatus { UNKNOWN }
