/*
 * BaseState subclass built from an int, whose unwrap returns the instance itself.
 */
package bridge;

import states.BaseState;

public final class SelfReturningState extends BaseState {

    @Override
    public final BaseState unwrap() {
        return this;
    }

    public SelfReturningState(int value) {
        super(value);
    }
}
