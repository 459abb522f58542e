// Stand-in for media3 Transformer's export-ended listener event (a merged ListenerSet.Event) that a library branch names in this package.
package app.selbevex.fb.activities.login

class ExportEndedEvent(val exporter: Any?, val composition: Any?, val error: Any?)
