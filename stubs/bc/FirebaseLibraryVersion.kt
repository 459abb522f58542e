// Stand-in for Firebase platforminfo's LibraryVersion value, as the library branches create it.
package bc

class a_2(val libraryName: String, val version: String)
