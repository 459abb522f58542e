/*
 * Shared constants holding one in-progress and one success state.
 */
package work;

public interface ResultStates {
    InProgressState inProgressState = new InProgressState();
    SuccessState successState = new SuccessState();
}
