// Stand-in for the datatransport clock/config holder that the Uploader factory creates by kind.
package handlers

class TypeHandler(val kind: Int)
