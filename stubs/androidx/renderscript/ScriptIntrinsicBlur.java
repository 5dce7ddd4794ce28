// Stand-in for androidx.renderscript's ScriptIntrinsicBlur: a Gaussian blur done in Java.
package androidx.renderscript;

import android.graphics.Bitmap;

public class ScriptIntrinsicBlur {

    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /** The blur radius in pixels, above 0 and at most 25. */
    public void setRadius(float radius) {
        if (radius <= 0f || radius > 25f)
            throw new IllegalArgumentException("Radius out of range (0 < r <= 25): " + radius);
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Blurs the input's pixels into the output's bitmap (of the same size), one pass across and
     * one down, with the colours weighted by their alpha so transparent pixels add no dark rim.
     */
    public void forEach(Allocation output) {
        Bitmap origem = input.bitmap;
        int w = origem.getWidth(), h = origem.getHeight();
        int[] pixels = new int[w * h];
        origem.getPixels(pixels, 0, w, 0, 0, w, h);

        // Kernel of radius r with sigma r / 2, weights summing to 1.
        int r = (int) Math.ceil(radius);
        float sigma = Math.max(radius / 2f, 0.5f);
        float[] kernel = new float[2 * r + 1];
        float soma = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            soma += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++)
            kernel[i] /= soma;

        // Premultiplied channels a, r, g, b, one plane each.
        float[][] canais = new float[4][w * h];
        for (int p = 0; p < w * h; p++) {
            int c = pixels[p];
            float a = (c >>> 24) / 255f;
            canais[0][p] = c >>> 24;
            canais[1][p] = ((c >> 16) & 0xff) * a;
            canais[2][p] = ((c >> 8) & 0xff) * a;
            canais[3][p] = (c & 0xff) * a;
        }
        float[] temp = new float[w * h];
        for (float[] canal : canais) {
            passada(canal, temp, w, h, kernel, r, true);
            passada(temp, canal, w, h, kernel, r, false);
        }
        for (int p = 0; p < w * h; p++) {
            float a = canais[0][p];
            float f = a > 0 ? 255f / a : 0;
            pixels[p] = (limite(a) << 24) | (limite(canais[1][p] * f) << 16) | (limite(canais[2][p] * f) << 8) | limite(canais[3][p] * f);
        }
        output.bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** One blur pass across (or down) the plane, edge pixels repeated past the border. */
    private static void passada(float[] de, float[] para, int w, int h, float[] kernel, int r, boolean horizontal) {
        int linhas = horizontal ? h : w, tamanho = horizontal ? w : h;
        int passo = horizontal ? 1 : w;
        for (int l = 0; l < linhas; l++) {
            int base = horizontal ? l * w : l;
            for (int i = 0; i < tamanho; i++) {
                float s = 0;
                for (int k = -r; k <= r; k++) {
                    int j = Math.min(tamanho - 1, Math.max(0, i + k));
                    s += de[base + j * passo] * kernel[k + r];
                }
                para[base + i * passo] = s;
            }
        }
    }

    private static int limite(float v) {
        return Math.min(255, Math.max(0, Math.round(v)));
    }
}
