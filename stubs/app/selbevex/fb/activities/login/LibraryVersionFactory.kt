// Stand-in for the Firebase component factory (LibraryVersionComponent with a version extractor) that a library branch names in this package.
package app.selbevex.fb.activities.login

class LibraryVersionFactory(val libraryName: String, val kind: Int, val extractor: Any?)
