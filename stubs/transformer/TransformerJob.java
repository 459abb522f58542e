// Stand-in for media3 Transformer's internal export job (TransformerInternal's owner) as the library branch drives it.
package transformer;

import com.google.android.gms.internal.ads.x8_2;

public abstract class TransformerJob {
    public x8_2 resultBuilder;
    public Object pendingTask;
    public int state;
    public ExportSession session;
    public EditComposition composition;

    public static void finish(TransformerJob job) {}
}
