// Stand-ins for an unidentified library's value binding interface, as DelegatingAdapter implements it.
package binding

interface ValueBinder

interface Bindable {
    fun bind(binder: ValueBinder)
}
