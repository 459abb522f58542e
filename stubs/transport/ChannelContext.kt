// Stand-in for a datatransport transport context as the work-initializer branch iterates it.
package transport

abstract class ChannelContext
