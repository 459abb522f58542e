/*
 * Failure result whose output-data listener is fixed to OpenOriginalListener.DEFAULT; equals,
 * hashCode and toString all go by that one field.
 */
package work;

public final class FailureResult extends FragmentResultCallback {
    public final OpenOriginalListener outputData;

    public FailureResult() {
        this.outputData = OpenOriginalListener.DEFAULT;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // An exact class check, so instances of any other class never compare equal.
        if (other == null || FailureResult.class != other.getClass()) {
            return false;
        }
        return this.outputData.equals(((FailureResult) other).outputData);
    }

    @Override
    public final int hashCode() {
        // Adds the class name's hash times 31, so another result type holding the same data is
        // likely to hash differently.
        return this.outputData.hashCode() + (FailureResult.class.getName().hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "Failure {mOutputData=" + this.outputData + '}';
    }
}
