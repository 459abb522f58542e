// Stand-in for media3 Transformer (media3-transformer, not served): receives an export's progress in percent.
package androidx.media3.transformer;

public final class ProgressHolder {
    public int progress;
}
