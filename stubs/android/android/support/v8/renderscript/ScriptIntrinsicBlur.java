/*
 * Stand-in for android.support.v8.renderscript.ScriptIntrinsicBlur (the support RenderScript jar from the build
 * tools, not served here), for running under Robolectric on this machine, which runs no
 * RenderScript. Plain Java: allocations are ARGB int arrays and the blur intrinsic is a box blur.
 * Written from the app's callers.
 */
package android.support.v8.renderscript;

/** Blurs its input allocation into an output allocation of the same shape. */
public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        return new ScriptIntrinsicBlur();
    }

    /** Blur radius in pixels, 0 < radius <= 25. */
    public void setRadius(float radius) {
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /** A box blur of the input (a horizontal then a vertical pass) written to output. */
    public void forEach(Allocation output) {
        int w = input.getType().width;
        int h = input.getType().height;
        int r = Math.max(1, Math.round(radius));
        int[] tmp = new int[w * h];
        for (int y = 0; y < h; y++) {
            boxPass(input.pixels, tmp, y * w, 1, w, r);
        }
        for (int x = 0; x < w; x++) {
            boxPass(tmp, output.pixels, x, w, h, r);
        }
    }

    /** Averages each channel over a window of 2r+1 cells along one row or column; edges clamp. */
    private static void boxPass(int[] src, int[] dst, int start, int step, int n, int r) {
        int window = 2 * r + 1;
        int a = 0, red = 0, g = 0, b = 0;
        for (int i = -r; i <= r; i++) {
            int c = src[start + clamp(i, n) * step];
            a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
        }
        for (int i = 0; i < n; i++) {
            dst[start + i * step] = (a / window) << 24 | (red / window) << 16 | (g / window) << 8 | (b / window);
            int out = src[start + clamp(i - r, n) * step];
            int in = src[start + clamp(i + r + 1, n) * step];
            a += (in >>> 24) - (out >>> 24);
            red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }

    private static int clamp(int i, int n) {
        return i < 0 ? 0 : (i >= n ? n - 1 : i);
    }

    /** Releases the native resources; here there are none. */
    public void destroy() {
    }
}
