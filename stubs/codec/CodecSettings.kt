// Stand-in for media3 Transformer's decoder settings passed to the asset loader.
package codec

abstract class CodecSettings
