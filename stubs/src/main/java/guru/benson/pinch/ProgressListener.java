/*
 * Stand-in for Pinch's progress listener (guru.benson.pinch), which no registry serves.
 * onProgress(long) gets the bytes written since the previous call.
 */
package guru.benson.pinch;

public interface ProgressListener {
    void onProgress(long bytes);
}
