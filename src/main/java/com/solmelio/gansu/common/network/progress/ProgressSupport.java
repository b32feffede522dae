/*
 * Listener that HttpRequest.execute calls after each chunk it writes, and once more with done
 * true.
 */
package com.solmelio.gansu.common.network.progress;

public final class ProgressSupport {
    public interface Callbacks {
        interface ProgressListener {
            void onProgress(long current, long total, boolean done);
        }
    }
}
