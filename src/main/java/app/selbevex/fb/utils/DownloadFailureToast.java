package app.selbevex.fb.utils;

import android.content.Context;
import android.widget.Toast;

import app.selbevex.fb.R;

/** Shows the download-failed toast; kind 0 shows it long, others short. */
public final class DownloadFailureToast implements Runnable {
    public final int kind;
    public final Context context;
    public final Exception exception;

    public DownloadFailureToast(Context context, Exception exception, int kind) {
        this.kind = kind;
        this.context = context;
        this.exception = exception;
    }

    @Override
    public final void run() {
        // Kinds differ only in toast duration.
        switch (this.kind) {
            case 0: {
                // The exception message is the only format argument of msg_download_failed.
                // Toast.makeText needs a thread with a Looper, so run this where one exists.
                Toast.makeText(context, context.getString(R.string.msg_download_failed, exception.getMessage()), Toast.LENGTH_LONG).show();
                return;
            }
            default: {
                Toast.makeText(context, context.getString(R.string.msg_download_failed, exception.getMessage()), Toast.LENGTH_SHORT).show();
                return;
            }
        }
    }
}
