// Stand-in for media3 Transformer (media3-transformer, not served): what an export was made from.
package androidx.media3.transformer;

public final class Composition {
    public final EditedMediaItem editedMediaItem;

    Composition(EditedMediaItem editedMediaItem) {
        this.editedMediaItem = editedMediaItem;
    }
}
