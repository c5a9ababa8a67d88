/*
 * Stand-in for android.support.v8.renderscript.Type (the support RenderScript jar from the build
 * tools, not served here), for running under Robolectric on this machine, which runs no
 * RenderScript. Plain Java: allocations are ARGB int arrays and the blur intrinsic is a box blur.
 * Written from the app's callers.
 */
package android.support.v8.renderscript;

/** The shape of an allocation: width and height in cells. */
public class Type {

    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
