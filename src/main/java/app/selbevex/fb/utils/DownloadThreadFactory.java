package app.selbevex.fb.utils;

import java.util.concurrent.ThreadFactory;

/** Creates the named threads that enqueue downloads. */
public final class DownloadThreadFactory implements ThreadFactory {

    @Override
    public final Thread newThread(Runnable r) {
        // Every thread gets the same name. Daemon status is inherited from the creating thread.
        return new Thread(r, "SociKeep-download-enqueue");
    }
}
