/*
 * BaseWrapper subclass whose constructor only hands the given state upward.
 */
package bridge;

import states.BaseState;

import wrappers.BaseWrapper;

public final class ForwardingWrapper extends BaseWrapper {

    public ForwardingWrapper(BaseState state) {
        super(state);
    }
}
