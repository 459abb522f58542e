// Stand-in for an unidentified library listener interface the merged callback class implements (no member is called).
package messaging

interface CompletionListener
