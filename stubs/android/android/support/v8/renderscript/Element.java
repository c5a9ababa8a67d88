/*
 * Stand-in for android.support.v8.renderscript.Element (the support RenderScript jar from the build
 * tools, not served here), for running under Robolectric on this machine, which runs no
 * RenderScript. Plain Java: allocations are ARGB int arrays and the blur intrinsic is a box blur.
 * Written from the app's callers.
 */
package android.support.v8.renderscript;

/** A cell format; only U8_4 (4 unsigned bytes, i.e. one ARGB pixel) is used. */
public class Element {

    private Element() {
    }

    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
