// Stand-in for the AndroidX ComponentActivity subclass whose back-dispatcher provider (androidx.activity.BackDispatcherProvider) takes it.
package compat

abstract class CompatActivity : androidx.activity.ComponentActivityBase()
