/*
 * Stand-in for android.support.v8.renderscript.RenderScript (the support RenderScript jar from the build
 * tools, not served here), for running under Robolectric on this machine, which runs no
 * RenderScript. Plain Java: allocations are ARGB int arrays and the blur intrinsic is a box blur.
 * Written from the app's callers.
 */
package android.support.v8.renderscript;

import android.content.Context;

/** The context that allocations and scripts belong to; nothing runs natively here. */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Releases the native resources; here there are none. */
    public void destroy() {
    }
}
