/*
 * Stand-in for Pinch's progress listener (guru.benson.pinch), which no registry serves; kept under
 * the obfuscated name the app uses. a(long) gets the bytes written since the previous call.
 */
package b.a.a;

public interface d_2 {
    void a(long bytes);
}
