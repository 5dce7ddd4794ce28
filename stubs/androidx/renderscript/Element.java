// Stand-in for androidx.renderscript's Element: the pixel format; only 8-bit RGBA is used.
package androidx.renderscript;

public class Element {

    private Element() {
    }

    /** Four 8-bit channels, the format of an ARGB_8888 bitmap. */
    public static Element U8_4(RenderScript rs) {
        return new Element();
    }
}
