// Stand-in for Room's RoomOpenHelper.ValidationResult (Room is not served).
package schema

class ValidationResult(@JvmField val isValid: Boolean, @JvmField val expectedFoundMsg: String?)
