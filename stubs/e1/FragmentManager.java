// Stand-in for AndroidX FragmentManager as the library branch uses it: its saved-state builder is not public in the served library.
package e1;

import android.os.Bundle;

public abstract class FragmentManager {
    public abstract Bundle U();
}
