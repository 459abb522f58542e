// Stand-in for kotlinx-serialization's default serializers module holder (not on the build's class path).
package serial;

public final class Defaults {
    public static final Defaults INSTANCE = new Defaults();
}
