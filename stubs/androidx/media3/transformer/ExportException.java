// Stand-in for media3 Transformer (media3-transformer, not served): the error of a failed export.
package androidx.media3.transformer;

public final class ExportException extends Exception {
    ExportException(String message, Throwable cause) {
        super(message, cause);
    }
}
