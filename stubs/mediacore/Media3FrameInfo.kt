// Stand-in for media3's FrameInfo (the effect module is not served), as a queued bitmap carries it.
package mediacore

abstract class ImageFrameInfo
