// Stand-in for kotlinx-serialization-json's @JsonNames annotation (not on the build's class path).
package app.json.codec;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface SuggestedNames {
    String[] names();
}
