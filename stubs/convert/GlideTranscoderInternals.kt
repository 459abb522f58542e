// Stand-in for Glide's TranscoderRegistry.Entry (private in the served Glide): a registered source and target class.
package convert

class ConverterEntry(@JvmField val source: Class<*>, @JvmField val target: Class<*>)
