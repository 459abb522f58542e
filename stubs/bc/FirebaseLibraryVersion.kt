// Stand-in for Firebase platforminfo's LibraryVersion value, as the library branches create it.
package bc

class LibraryVersion(val libraryName: String, val version: String)
