// Stand-in for the Google Mobile Ads player listener type that a library callback branch casts to under this name.
package app.selbevex.fb.utils

abstract class LoadResult
