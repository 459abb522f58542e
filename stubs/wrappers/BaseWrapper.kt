// Stand-in for an unidentified library's wrapper base class that bridge/ForwardingWrapper extends.
package wrappers

import states.BaseState

open class BaseWrapper(val state: BaseState)
