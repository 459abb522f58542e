// Stand-ins for an unidentified library's session types that DelegatingAdapter names.
package session

interface EventNotifier

abstract class SessionHolder
