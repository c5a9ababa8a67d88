/*
 * Stand-in for android.support.v8.renderscript.Allocation (the support RenderScript jar from the build
 * tools, not served here), for running under Robolectric on this machine, which runs no
 * RenderScript. Plain Java: allocations are ARGB int arrays and the blur intrinsic is a box blur.
 * Written from the app's callers.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/** A 2D block of ARGB pixels. */
public class Allocation {

    public enum MipmapControl {
        MIPMAP_NONE
    }

    public static final int USAGE_SCRIPT = 0x0001;

    private final Type type;
    final int[] pixels;

    private Allocation(Type type) {
        this.type = type;
        pixels = new int[type.width * type.height];
    }

    /** An allocation holding a copy of the bitmap's pixels. */
    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation a = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(a.pixels, 0, a.type.width, 0, 0, a.type.width, a.type.height);
        return a;
    }

    /** An empty allocation of the given shape. */
    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return type;
    }

    /**
     * Writes the pixels into the bitmap, which must have the allocation's size. Bitmap has no
     * public way to write into an immutable bitmap (the real one writes natively), so an immutable
     * bitmap keeps its pixels here.
     */
    public void copyTo(Bitmap bitmap) {
        if (bitmap.isMutable()) {
            bitmap.setPixels(pixels, 0, type.width, 0, 0, type.width, type.height);
        }
    }

    /** Releases the native resources; here there are none. */
    public void destroy() {
    }
}
