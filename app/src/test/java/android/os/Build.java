package android.os;

/**
 * Test classpath only: the JVM's own class loader sees this class instead of android-all's
 * android.os.Build, whose static initialiser calls native code that exists only inside
 * Robolectric's sandbox (which still loads the real class from its SDK jar). RxJava 1 looks up
 * Build$VERSION through the system class loader (PlatformDependent); here it reads 0, as on a JVM.
 */
public class Build {
    public static class VERSION {
        /**
         * Never assigned, so it always reads 0, and the lookup finds it by this name.
         */
        public static int SDK_INT;
    }
}
