// Stand-in for Glide's BitmapPool as the no-op resource callback that MultiTypeHandler implements receives it.
package bitmap

interface BitmapStore
