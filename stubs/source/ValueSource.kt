// Stand-in for a datatransport dependency provider as the Uploader factory passes it on.
package source

abstract class ValueSource
