/*
 * Texto is an Elemento that draws multi-line styled text, recording it into four Pictures
 * (background boxes, shadow, outline, glyphs) and replaying them on each draw. The Pictures are
 * re-recorded only when gerarNovo is set; the setters store a value, set that flag and call
 * postInvalidate on the background. During recording, getInfsTexto wraps the text to the content
 * width and measures the lines. drawCanvas then works out the vertical start, places each line by
 * its alignment, and draws outline, fill, shadow and box for it. Paints, typeface and Pictures are
 * transient and rebuilt by iniciarObjetos after construction, clone or restore. setAnimationFade
 * pushes the fade alpha into the shared paints, and stopAnimations resets them to opaque.
 */
package com.tordafen.storymaker;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Join;
import android.graphics.Paint.Style;
import android.graphics.Picture;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextPaint;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Texto extends Elemento {

    /**
     * Divisor that turns thousandths into a fraction of the pixel text size, for outline width,
     * shadow radius and letter spacing; a border of 50 on 40 px text gives round(50 * 0.04) = 2
     * px.
     */
    public static final transient float FATOR_BORDA = 1000.0f;
    /**
     * getInfsTexto splits paragraphs on this exact sequence, so text is only broken into
     * paragraphs where it contains it.
     */
    public static final transient String newline = System.getProperty("line.separator");
    /**
     * Values for tipoFundo. SOMENTE draws a box per line at the line's own width. COMPLETO draws a
     * box per line at the shared widest width. SOMENTE_LINHA draws separate boxes, each with its
     * own padding. CAIXA fills the whole element.
     */
    public static final transient int FUNDO_TEXTO_NONE = 0;
    public static final transient int FUNDO_TEXTO_SOMENTE = 1;
    public static final transient int FUNDO_TEXTO_COMPLETO = 2;
    public static final transient int FUNDO_TEXTO_SOMENTE_LINHA = 3;
    public static final transient int FUNDO_TEXTO_CAIXA = 4;
    /**
     * Horizontal alignment values for alignText; JUSTIFY spreads words over the full content
     * width.
     */
    public static final transient int ALIGN_TEXT_LEFT = 1;
    public static final transient int ALIGN_TEXT_CENTER = 2;
    public static final transient int ALIGN_TEXT_RIGHT = 3;
    public static final transient int ALIGN_TEXT_JUSTIFY = 4;
    /**
     * Vertical alignment values for verticalAlignText; TOP keeps the text block starting at y 0.
     */
    public static final transient int VERTICAL_ALIGN_TEXT_TOP = 1;
    public static final transient int VERTICAL_ALIGN_TEXT_CENTER = 2;
    public static final transient int VERTICAL_ALIGN_TEXT_BOTTOM = 3;
    /**
     * Added to the width of every recording clip; at 0 the clip matches the content width exactly.
     */
    private static final transient int PIXELS_EXTRA_CLIP = 0;
    /**
     * Shared by glyph fill and outline: gerarBorda switches it to stroke and back, and gerarSombra
     * copies it.
     */
    private transient TextPaint paintTexto = null;
    private transient Paint paintFundo = null;
    private transient Paint paintBordaCaixa = null;
    /**
     * The four layers are replayed in the order background, shadow, outline, text, so glyphs end
     * on top.
     */
    private transient Picture pictureFundo = null;
    private transient Canvas canvasPictureFundo = null;
    private transient Picture pictureSombra = null;
    private transient Canvas canvasPictureSombra = null;
    private transient Picture pictureBorda = null;
    private transient Canvas canvasPictureBorda = null;
    private transient Picture pictureTexto = null;
    private transient Canvas canvasPictureTexto = null;
    private transient Typeface font = null;
    /**
     * Text that is laid out and drawn: textoView itself, or the string resource it names when
     * isStringRes is set.
     */
    private transient String textoFinal = "";
    /**
     * Gradient stops built in setCoresGradienteLinearTexto; passed to the shader only for vertical
     * text gradients.
     */
    private float[] positionsLinearGradienteTexto;
    /**
     * Fraction of the bitmap height; drawCanvas sets the pixel size to fontSize *
     * customBitmapHeight, so 0.05 at 1920 gives 96 px.
     */
    private float fontSize = 0;
    private boolean isNegrito = false, isItalico = false, isSublinhado = false;
    private int corTexto = Color.RED, alignText = ALIGN_TEXT_LEFT, verticalAlignText = VERTICAL_ALIGN_TEXT_TOP;
    private String textoView = "";
    private float borderSize = 0.0f;
    private int borderColor = Color.BLACK;
    private int shadowRadius = 0;
    private int shadowPosX = 0;
    private int shadowPosY = 0;
    private int shadowColor = Color.BLACK;
    private int tipoFundo = FUNDO_TEXTO_NONE;
    /**
     * Tenths of the bitmap width: the pixel padding is round(paddingFundo / 10 * width), so 1 at
     * 1080 gives 108 px.
     */
    private int paddingFundo = 0;
    private int fundoColor = Color.YELLOW;
    private int espacamentoLetras = 0;
    /**
     * Tenths of the bitmap height, converted the same way as the padding.
     */
    private int espacamentoLinhas = 0;
    /**
     * 2 selects the linear text gradient, 3 the radial one; 1 uses corTexto, and gerarSombra then
     * takes that colour's alpha.
     */
    private int tipoCorTexto = 1;
    /**
     * Same coding as tipoCorTexto, applied to the background boxes.
     */
    private int tipoCorFundoTexto = 1;
    private int[] coresLinearGradienteTexto = new int[0];
    /**
     * 1 runs the gradient horizontally over the box width; 0 runs it vertically over the height.
     */
    private int orientationLinearGradienteTexto = 0;
    private int[] coresRadialGradienteTexto = new int[0];
    /**
     * Percentage of half the larger box side used as the radial radius; 100 reaches exactly that
     * half.
     */
    private float tamanhoRadialGradienteTexto = 100.0f;

    private int[] coresLinearGradienteFundo = new int[0];
    private int orientationLinearGradienteFundo = 0;
    private int[] coresRadialGradienteFundo = new int[0];
    private float tamanhoRadialGradienteFundo = 100.0f;
    private String fontName;
    /**
     * When true, textoView is treated as the name of a string resource and resolved by
     * setStringRes.
     */
    private boolean isStringRes = false;

    /**
     * fontName must be set before iniciarObjetos, because that method loads the typeface from
     * assets using it.
     */
    public Texto(Background background, int id, int posX, int posY, int width, int height, float largurabase, float alturabase) {
        super(background, id, posX, posY, width, height, largurabase, alturabase);

        this.manterAspecto = false;
        this.fontName = Utilidades.getContext().getResources().getStringArray(R.array.fonts_array)[0];
        setTemplateMidiaSet(true);
        iniciarObjetos();
        this.tipo = "Texto";

    }

    /**
     * Builds this instance's transient drawing objects, which are not carried in the stored
     * fields.
     */
    public Texto(Elemento elementoCarregado, int id, Background background) {
        super(elementoCarregado, id, background);
        iniciarObjetos();
        this.tipo = "Texto";
    }

    /**
     * Creates fresh paints and Pictures, and loads the typeface from assets at fonts/<fontName>; a
     * fresh paint starts at full alpha.
     */
    public void iniciarObjetos() {
        this.paintTexto = new TextPaint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.LINEAR_TEXT_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
        this.paintFundo = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintBordaCaixa = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.paintBordaCaixa.setStyle(Style.STROKE);
        this.paintBordaCaixa.setColor(getBorderColorElemento());
        this.font = Typeface.createFromAsset(Utilidades.getContext().getAssets(), "fonts/" + fontName);
        // Picks the style from the flags: bold only gives BOLD, italic only gives ITALIC, both
        // give BOLD_ITALIC, neither gives NORMAL.
        this.paintTexto.setTypeface(Typeface.create(this.font, (this.isNegrito || this.isItalico) ? ((!this.isItalico && this.isNegrito) ? Typeface.BOLD : (!this.isNegrito && this.isItalico) ? Typeface.ITALIC : Typeface.BOLD_ITALIC) : Typeface.NORMAL));

        pictureFundo = new Picture();
        pictureSombra = new Picture();
        pictureBorda = new Picture();
        pictureTexto = new Picture();
    }

    @Override
    public void drawCanvas(Canvas canvas, float customBitmapWidth, float customBitmapHeight, boolean desenharFade) {

        // Content size without the element border; the recordings are clipped to it and the lines
        // are laid out inside it.
        int canvasWidth = this.getWidthMenosBorda(customBitmapWidth);
        int canvasHeight = this.getHeightMenosBorda(customBitmapHeight);

        // Paired with the restore at the end, so the clip, zoom and translations do not leak into
        // later elements.
        canvas.save();
        this.setAnimationFade(null, desenharFade);
        // While fading, drawing is limited to the overlay crop rectangle; otherwise to the element
        // including its border.
        canvas.clipRect(desenharFade ? this.getOverlayCropXPosX() : 0, desenharFade ? this.getOverlayCropYPosY() : 0, desenharFade ? this.getOverlayCropXWidth() : this.getWidthMaisBorda(customBitmapWidth, customBitmapHeight), desenharFade ? this.getOverlayCropYHeigth() : this.getHeightMaisBorda(customBitmapWidth, customBitmapHeight));
        // Zoom is a percent added to 1, scaled about the centre; zoom 20 gives scale 1.2.
        canvas.scale((this.getZoomAnimation() / 100.0f) + 1.0f, (this.getZoomAnimation() / 100.0f) + 1.0f, this.getWidthMaisBorda(customBitmapWidth, customBitmapHeight) / 2, this.getHeightMaisBorda(customBitmapWidth, customBitmapHeight) / 2);
        if (this.getBackground() != null) {
            canvas.translate(this.getOverlayBoxX(), this.getOverlayBoxY());
        }
        // The stroke is half the border factor and is shifted by half a stroke, keeping it inside
        // the element; a factor of 8 gives a 4 px stroke, a 2 px shift, and a rect to W-4 whose
        // outer edges span 0..W.
        if (this.getBorderElemento() > 0) {
            canvas.save();
            float scaleBordaBorda = this.getFatorBorderElemento(customBitmapWidth, customBitmapHeight) / 2;
            canvas.translate(scaleBordaBorda / 2, scaleBordaBorda / 2);
            paintBordaCaixa.setStrokeWidth(scaleBordaBorda);
            canvas.drawRect(0, 0, this.getWidthMaisBorda(customBitmapWidth, customBitmapHeight) - scaleBordaBorda, (this.getHeightMaisBorda(customBitmapWidth, customBitmapHeight) - scaleBordaBorda), paintBordaCaixa);
            canvas.restore();
        }
        // Content starts inside the element border, so all recorded coordinates are relative to
        // the inner area.
        canvas.translate(this.getFatorBorderElemento(customBitmapWidth, customBitmapHeight) / 2, this.getFatorBorderElemento(customBitmapWidth, customBitmapHeight) / 2);

        // Recording is skipped unless a setter flagged a change; otherwise the last recorded
        // Pictures are replayed as they are.
        if (this.gerarNovo) {
            if (pictureFundo == null || pictureSombra == null || pictureBorda == null || pictureTexto == null || paintFundo == null || paintTexto == null || paintBordaCaixa == null || font == null) {
                this.iniciarObjetos();
            }
            // Ends any recording still open before new ones begin on the same Pictures.
            pictureSombra.endRecording();
            pictureBorda.endRecording();
            pictureTexto.endRecording();
            pictureFundo.endRecording();

            canvasPictureFundo = pictureFundo.beginRecording(0, 0);
            canvasPictureSombra = pictureSombra.beginRecording(0, 0);
            canvasPictureBorda = pictureBorda.beginRecording(0, 0);
            canvasPictureTexto = pictureTexto.beginRecording(0, 0);

            // Each layer is clipped to the content size, so wider lines or boxes are cut at the
            // inner edge.
            canvasPictureFundo.clipRect(0, 0, canvasWidth + PIXELS_EXTRA_CLIP, canvasHeight);
            canvasPictureSombra.clipRect(0, 0, canvasWidth + PIXELS_EXTRA_CLIP, canvasHeight);
            canvasPictureBorda.clipRect(0, 0, canvasWidth + PIXELS_EXTRA_CLIP, canvasHeight);
            canvasPictureTexto.clipRect(0, 0, canvasWidth + PIXELS_EXTRA_CLIP, canvasHeight);

            paintFundo.setColor(this.fundoColor);
            paintFundo.setStyle(Style.FILL);
            paintTexto.setColor(this.corTexto);
            // Converts the stored fraction into the pixel size that all later measurements and
            // scalings depend on.
            paintTexto.setTextSize(this.fontSize * customBitmapHeight);
            paintTexto.setStyle(Style.FILL);
            paintTexto.setUnderlineText(this.isSublinhado);

            // Letter spacing is in thousandths of an em (so 50 gives 0.05 em) and is applied only
            // on Lollipop and later; a value of 0 or below clears what the reused paint held.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                paintTexto.setLetterSpacing(this.espacamentoLetras > 0 ? this.espacamentoLetras / FATOR_BORDA : 0);
            }

            // setColor above also replaced the alpha of both paints, so the fade alpha has to be
            // applied again.
            this.setAnimationFade(null, desenharFade);

            // The full-element box is drawn once; the clip cuts it to the content size.
            if (this.tipoFundo == FUNDO_TEXTO_CAIXA) {
                canvasPictureFundo.drawRect(0, 0, getWidthMaisBorda(customBitmapWidth, customBitmapHeight), getHeightMaisBorda(customBitmapWidth, customBitmapHeight), paintFundo);
            }

            int sizePadding = Math.round((this.paddingFundo / 10.0f) * customBitmapWidth);
            int sizeEspacamentoLinhas = Math.round((this.espacamentoLinhas / 10.0f) * customBitmapHeight);
            // Measured with the paint already sized, so line heights and widths are in pixels for
            // this bitmap.
            InfsTexto infos = getInfsTexto(this.textoFinal, paintTexto, sizePadding, customBitmapWidth);

            int qtdLinhas = infos.getQtdLinhas();
            int alturaLinhas = infos.getAlturaLinha();
            int alturaBaseLinhas = infos.getAlturaBaseLinha();
            // Lines of 50 px with 3 lines, padding 10 and spacing 5 give 150 + 20 + 15 = 185
            // normally; SOMENTE_LINHA gives 150 + 30 + 10 = 190, with padding per line and spacing
            // only between lines.
            int alturaTodasLinhas = (qtdLinhas * alturaLinhas);
            // Justified boxes span the whole content width; otherwise boxes use the widest line,
            // which already includes both paddings.
            int largurasCaixas = this.alignText == Texto.ALIGN_TEXT_JUSTIFY ? canvasWidth : infos.getMaiorWidthLinha();
            int yInicialTexto = 0;
            int yInicialFundo = 0;
            int paddings = (this.tipoFundo == Texto.FUNDO_TEXTO_SOMENTE_LINHA ? qtdLinhas : 2) * sizePadding;
            int espacamentos = (this.tipoFundo == Texto.FUNDO_TEXTO_SOMENTE_LINHA ? (qtdLinhas - 1) : qtdLinhas) * sizeEspacamentoLinhas;
            int alturaTotalFundo = alturaTodasLinhas + paddings + espacamentos;
            // Integer halves are used. With height 400 and the 185 px example, centre gives 200 -
            // 75 - 7 - 10 = 108 and bottom gives 400 - 185 = 215; top stays 0.
            if (this.verticalAlignText == Texto.VERTICAL_ALIGN_TEXT_CENTER) {
                yInicialTexto = (canvasHeight / 2) - (alturaTodasLinhas / 2) - (espacamentos / 2) - (paddings / 2);
            } else if (this.verticalAlignText == Texto.VERTICAL_ALIGN_TEXT_BOTTOM) {
                yInicialTexto = canvasHeight - alturaTodasLinhas - espacamentos - paddings;
            }
            // The background block is centred or bottom-aligned by its own total height, which
            // matches the text offsets up to integer rounding.
            if (this.verticalAlignText == Texto.VERTICAL_ALIGN_TEXT_CENTER) {
                yInicialFundo = (canvasHeight / 2) - (alturaTotalFundo / 2);
            } else if (this.verticalAlignText == Texto.VERTICAL_ALIGN_TEXT_BOTTOM) {
                yInicialFundo = canvasHeight - alturaTotalFundo;
            }

            int x = 0;
            int yAtualTopoFundo = 0;
            int yAtualBaseFundo = 0;
            for (int i = 0; i < qtdLinhas; i++) {
                String linha = infos.getLinha(i).texto;
                int largura = infos.getLinha(i).tamanho;

                // Line widths from getInfsTexto include padding on both sides; this is the bare
                // text width used for text gradients.
                int tamanhoLinha = infos.getLinha(i).tamanho - (2 * sizePadding);
                boolean isPrimeiraLinha = (i == 0);
                boolean isUltimaLinha = (i == (qtdLinhas - 1));
                int y = 0;
                int _yPos = 0;
                if (this.tipoFundo == Texto.FUNDO_TEXTO_SOMENTE_LINHA) {
                    _yPos = yInicialTexto + ((i + 1) * alturaLinhas) - alturaBaseLinhas + (i * sizeEspacamentoLinhas) + (i * sizePadding) + sizePadding;
                    yAtualTopoFundo = _yPos - alturaLinhas + alturaBaseLinhas - sizePadding;
                    yAtualBaseFundo = yAtualTopoFundo + alturaLinhas + (sizePadding);
                    y = _yPos - (sizePadding / 2);
                } else if (this.tipoFundo == Texto.FUNDO_TEXTO_NONE) {
                    y = yInicialTexto + ((i + 1) * alturaLinhas) - alturaBaseLinhas + (i * sizeEspacamentoLinhas) + (sizePadding);
                } else {
                    _yPos = yInicialTexto + ((i + 1) * alturaLinhas) - alturaBaseLinhas + (i * sizeEspacamentoLinhas) + (sizePadding);
                    yAtualTopoFundo = _yPos - alturaLinhas + alturaBaseLinhas - (isPrimeiraLinha ? sizePadding : 0);
                    yAtualBaseFundo = _yPos + alturaBaseLinhas + (isUltimaLinha ? sizePadding + sizeEspacamentoLinhas : sizeEspacamentoLinhas);
                    y = _yPos + (sizeEspacamentoLinhas / 2);
                }
                // Justified lines are drawn word by word. The free width (canvasWidth minus the
                // padding on both sides and the width of the words without spaces) is split evenly
                // over the gaps. For example, with no padding, 500 - 380 over 3 gaps gives 40 px
                // per gap. The last line keeps ordinary space width.
                if (this.alignText == Texto.ALIGN_TEXT_JUSTIFY) {
                    // Splitting on single spaces yields one entry per gap, so the gap count is the
                    // entry count minus one.
                    String[] palavras = infos.getLinha(i).texto.split(" ");
                    int qtdeEspacos = infos.getLinha(i).texto.split(" ").length - 1;
                    float larguraEspaco = paintTexto.measureText(" ");
                    float tamanhoPalavras = paintTexto.measureText(infos.getLinha(i).texto.replaceAll(" ", ""));
                    float espacosEntrePalavras = (canvasWidth - 2 * sizePadding - tamanhoPalavras) / qtdeEspacos;
                    int widthAtual = 0;
                    // Gradient width for justified lines: the full inner width when the line is
                    // stretched, otherwise the line's own text width.
                    widthAtual = (canvasWidth >= largura && !isUltimaLinha && qtdeEspacos != 0) ? canvasWidth - (2 * sizePadding) : largura - (2 * sizePadding);
                    x = sizePadding;
                    for (int j = 0; j < palavras.length; j++) {
                        String palavra = palavras[j];
                        float larguraPalavra = paintTexto.measureText(palavra);
                        this.gerarBorda(canvasPictureBorda, paintTexto, palavra, x, y, desenharFade);
                        boolean isTemLinearGradiente = (this.tipoCorTexto == 2) & (this.coresLinearGradienteTexto != null);
                        boolean isTemRadialGradiente = (this.tipoCorTexto == 3) & (this.coresRadialGradienteTexto != null);
                        if (isTemLinearGradiente) {
                            // The gradient is laid over the whole line area rather than per word,
                            // so colours run on across the words.
                            this.prepararPaintLinearGradiente(paintTexto, sizePadding, y + alturaBaseLinhas - alturaLinhas, widthAtual, alturaLinhas, 0, desenharFade);
                        } else if (isTemRadialGradiente) {
                            this.prepararPaintRadialGradiente(paintTexto, sizePadding, y + alturaBaseLinhas - alturaLinhas, widthAtual, alturaLinhas, 0, desenharFade);
                        }
                        canvasPictureTexto.drawText(palavra, x, y, paintTexto);
                        // Clearing the shader keeps the next outline and the shadow copy plain.
                        paintTexto.setShader(null);
                        this.gerarSombra(canvasPictureSombra, paintTexto, palavra, x, y, desenharFade);
                        // The last line is not stretched: its words advance by their width plus
                        // one ordinary space.
                        x += !isUltimaLinha ? larguraPalavra + espacosEntrePalavras : larguraPalavra + larguraEspaco;
                    }
                    // For the per-line box types, stretched justified lines get a box as wide as
                    // the content.
                    largura = (this.tipoFundo == Texto.FUNDO_TEXTO_SOMENTE || this.tipoFundo == Texto.FUNDO_TEXTO_SOMENTE_LINHA) && !isUltimaLinha ? canvasWidth : largura;
                    // Reset so the background x positions below start from the left padding.
                    x = sizePadding;
                } else {
                    if (this.alignText == Texto.ALIGN_TEXT_LEFT) {
                        x = sizePadding;
                    } else if (this.alignText == Texto.ALIGN_TEXT_CENTER) {
                        x = ((canvasWidth / 2) - (largura / 2)) + sizePadding;
                    } else if (this.alignText == Texto.ALIGN_TEXT_RIGHT) {
                        // The text ends one padding before the right edge; with the numbers above
                        // x = 290 and the text ends at 490.
                        x = (canvasWidth - largura) + sizePadding;
                    }
                    // The outline goes to its own layer before the fill, and the replay order puts
                    // the fill over it.
                    this.gerarBorda(canvasPictureBorda, paintTexto, linha, x, y, desenharFade);
                    boolean isTemLinearGradiente = (this.tipoCorTexto == 2) & (this.coresLinearGradienteTexto != null);
                    boolean isTemRadialGradiente = (this.tipoCorTexto == 3) & (this.coresRadialGradienteTexto != null);
                    if (isTemLinearGradiente) {
                        // The text gradient starts at the line's left text edge and the line top,
                        // spanning the text width and line height.
                        this.prepararPaintLinearGradiente(paintTexto, x, y + alturaBaseLinhas - alturaLinhas, tamanhoLinha, alturaLinhas, 0, desenharFade);
                    } else if (isTemRadialGradiente) {
                        this.prepararPaintRadialGradiente(paintTexto, x, y + alturaBaseLinhas - alturaLinhas, tamanhoLinha, alturaLinhas, 0, desenharFade);
                    }
                    canvasPictureTexto.drawText(linha, x, y, paintTexto);
                    paintTexto.setShader(null);
                    this.gerarSombra(canvasPictureSombra, paintTexto, linha, x, y, desenharFade);
                }
                // COMPLETO boxes all share the block width, so every line gets an equally wide
                // box.
                largura = this.tipoFundo == Texto.FUNDO_TEXTO_COMPLETO ? largurasCaixas : largura;

                int xAtualFundo = 0;
                int xAtualBaseFundo = 0;
                // Left and justified alignment keep boxes at x 0. xAtualBaseFundo places the
                // common block used by block-wide gradients.
                if (this.alignText == Texto.ALIGN_TEXT_CENTER) {
                    xAtualFundo = ((canvasWidth / 2) - (largura / 2));
                    xAtualBaseFundo = ((canvasWidth / 2) - (largurasCaixas / 2));
                } else if (this.alignText == Texto.ALIGN_TEXT_RIGHT) {
                    xAtualFundo = (canvasWidth - largura);
                    xAtualBaseFundo = (canvasWidth - largurasCaixas);
                }
                // For these types the gradient spans the whole text block, so its colours continue
                // from one line's box into the next.
                if (this.tipoFundo == Texto.FUNDO_TEXTO_SOMENTE || this.tipoFundo == Texto.FUNDO_TEXTO_COMPLETO) {
                    boolean isLinearGradiente = (this.tipoCorFundoTexto == 2) & (this.coresLinearGradienteFundo != null);
                    boolean isRadialGradiente = (this.tipoCorFundoTexto == 3) & (this.coresRadialGradienteFundo != null);
                    if (isLinearGradiente) {
                        this.prepararPaintLinearGradiente(paintFundo, xAtualBaseFundo, yInicialFundo, largurasCaixas, alturaTotalFundo, 3, desenharFade);
                    } else if (isRadialGradiente) {
                        this.prepararPaintRadialGradiente(paintFundo, xAtualBaseFundo, yInicialFundo, largurasCaixas, alturaTotalFundo, 3, desenharFade);
                    }
                    canvasPictureFundo.drawRect(xAtualFundo, yAtualTopoFundo, xAtualFundo + largura, yAtualBaseFundo, paintFundo);
                } else if (this.tipoFundo == Texto.FUNDO_TEXTO_SOMENTE_LINHA) {
                    boolean isLinearGradiente = (this.tipoCorFundoTexto == 2) & (this.coresLinearGradienteFundo != null);
                    boolean isRadialGradiente = (this.tipoCorFundoTexto == 3) & (this.coresRadialGradienteFundo != null);
                    if (isLinearGradiente) {
                        this.prepararPaintLinearGradiente(paintFundo, xAtualFundo, yAtualTopoFundo, largura, yAtualBaseFundo - yAtualTopoFundo, 3, desenharFade);
                    } else if (isRadialGradiente) {
                        this.prepararPaintRadialGradiente(paintFundo, xAtualFundo, yAtualTopoFundo, largura, yAtualBaseFundo - yAtualTopoFundo, 3, desenharFade);
                    }
                    canvasPictureFundo.drawRect(xAtualFundo, yAtualTopoFundo, xAtualFundo + largura, yAtualBaseFundo, paintFundo);
                }
                // Cleared per line, so a gradient does not stay on the paint for the next line or
                // a later solid fill.
                paintFundo.setShader(null);
            }

            pictureSombra.endRecording();
            pictureBorda.endRecording();
            pictureTexto.endRecording();
            pictureFundo.endRecording();

            // Later draws replay these recordings until a setter sets the flag again.
            this.gerarNovo = false;
        }
        // Replay order sets the stacking: boxes, then shadow, outline and glyphs.
        if (pictureFundo != null) {
            canvas.drawPicture(pictureFundo);
        }
        if (pictureSombra != null) {
            canvas.drawPicture(pictureSombra);
        }
        if (pictureBorda != null) {
            canvas.drawPicture(pictureBorda);
        }
        if (pictureTexto != null) {
            canvas.drawPicture(pictureTexto);
        }
        canvas.restore();
    }

    /**
     * Converts the fade percent to alpha (50 gives round(127.5) = 128) and sets it on the shared
     * paints and any extra paint; it does nothing when not fading or when a shared paint is
     * missing.
     */
    private void setAnimationFade(Paint paintPassado, boolean desenharFade) {
        if (desenharFade && paintBordaCaixa != null & paintFundo != null & paintTexto != null) {
            int alpha = Math.round((this.getFadeAnimation()) * 2.55f);
            this.paintBordaCaixa.setAlpha(alpha);
            this.paintFundo.setAlpha(alpha);
            this.paintTexto.setAlpha(alpha);
            if (paintPassado != null) {
                paintPassado.setAlpha(alpha);
            }
        }
    }

    /**
     * Stroke width is borderSize thousandths of the text size: 50 on 96 px text gives round(4.8) =
     * 5. Afterwards the paint is reset to fill, width 0 and corTexto, and the fade is applied
     * again, since setColor replaced the alpha.
     */
    public void gerarBorda(Canvas canvasBorda, Paint paint, String texto, int x, int y, boolean desenharFade) {
        if (this.borderSize > 0) {
            paint.setStyle(Style.STROKE);
            paint.setStrokeWidth(Math.round(this.borderSize * (paint.getTextSize() / FATOR_BORDA)));
            paint.setColor(this.borderColor);
            paint.setStrokeJoin(Join.MITER);
            this.setAnimationFade(paint, desenharFade);
            canvasBorda.drawText(texto, x, y, paint);
            paint.setStyle(Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(corTexto);
            this.setAnimationFade(paint, desenharFade);
        }
    }

    /**
     * Draws with a copy of the paint, so the shadow layer and shadow colour never stay on the
     * shared text paint.
     */
    public void gerarSombra(Canvas canvasSombra, Paint paint, String texto, int x, int y, boolean desenharFade) {
        if (this.shadowRadius > 0) {
            int alphaFade = desenharFade ? Math.round((this.getFadeAnimation()) * 2.55f) : 255;
            Paint paintSombra = new Paint();
            paintSombra.set(paint);
            // Shadow offsets (hundredths) and radius (thousandths) scale with the pixel text size,
            // as the outline's width does.
            int shadowX = Math.round(this.shadowPosX * (paint.getTextSize() / 100));
            int shadowY = Math.round(this.shadowPosY * (paint.getTextSize() / 100));
            // Shadow alpha multiplies the text alpha (255 when a gradient is used), the shadow
            // colour alpha and the fade; 255, 128 and 255 give 128.
            float alphaShadow = Color.alpha(this.shadowColor);
            int corTextoAux = (this.tipoCorTexto == 1) ? Color.alpha(this.corTexto) : 255;
            paintSombra.setShadowLayer((this.shadowRadius * (paint.getTextSize() / FATOR_BORDA)), shadowX, shadowY, this.shadowColor);
            // The glyphs on this layer are filled in the shadow colour, so the text layer drawn
            // later has to cover them.
            paintSombra.setColor(Color.argb(Math.round(corTextoAux * (alphaShadow / 255) * (alphaFade / 255.0f)), Color.red(this.shadowColor), Color.green(this.shadowColor), Color.blue(this.shadowColor)));
            paintSombra.setStyle(Style.FILL);
            paintSombra.setStrokeWidth(0);
            canvasSombra.drawText(texto, x, y, paintSombra);
            this.setAnimationFade(paintSombra, desenharFade);
            paintSombra.clearShadowLayer();
        }
    }

    /**
     * idTipoGradiente 0 reads the text settings and 3 the background settings. The vector runs
     * from (0,0) to (width,0) or (0,height) and is moved to (x,y) by a local matrix; REPEAT tiles
     * it beyond. Android gradient shaders need at least two colours.
     */
    public void prepararPaintLinearGradiente(Paint paint, int x, int y, int width, int height, int idTipoGradiente, boolean desenharFade) {
        int[] coresGradienteAux = new int[0];
        float orientationLinearGradiente = 0;
        if (idTipoGradiente == 0) {
            coresGradienteAux = this.coresLinearGradienteTexto;
            orientationLinearGradiente = this.orientationLinearGradienteTexto;
        } else if (idTipoGradiente == 3) {
            coresGradienteAux = this.coresLinearGradienteFundo;
            orientationLinearGradiente = this.orientationLinearGradienteFundo;
        }
        // Orientation 1 makes a horizontal vector and 0 a vertical one.
        float xAux = (orientationLinearGradiente == 1) ? width : 0;
        float yAux = (orientationLinearGradiente == 0) ? height : 0;
        // Custom stops are used only for vertical text gradients; a null stop array spreads the
        // colours evenly.
        boolean isTemLinePos = (orientationLinearGradiente == 0) & (idTipoGradiente == 0);
        LinearGradient shader = new LinearGradient(0, 0, xAux, yAux, coresGradienteAux, isTemLinePos ? this.positionsLinearGradienteTexto : null, Shader.TileMode.REPEAT);
        Matrix matrix = new Matrix();
        matrix.postTranslate(x, y);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        this.setAnimationFade(paint, desenharFade);
    }

    /**
     * Centred on the box, in absolute coordinates, with radius half the larger side times the size
     * percent: 400 x 100 at 50 gives 100. CLAMP repeats the edge colour outside that radius.
     */
    public void prepararPaintRadialGradiente(Paint paint, float x, float y, float width, float height, int idTipoGradiente, boolean desenharFade) {
        int[] coresGradienteAux = new int[0];
        float tamanhoGradiente = 0;
        if (idTipoGradiente == 0) {
            coresGradienteAux = this.coresRadialGradienteTexto;
            tamanhoGradiente = this.tamanhoRadialGradienteTexto;
        } else if (idTipoGradiente == 3) {
            coresGradienteAux = this.coresRadialGradienteFundo;
            tamanhoGradiente = this.tamanhoRadialGradienteFundo;
        }
        float radius = (height < width) ? width / 2 : height / 2;
        RadialGradient shader = new RadialGradient(x + (width / 2), y + (height / 2), radius * (tamanhoGradiente / 100), coresGradienteAux, null, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        this.setAnimationFade(paint, desenharFade);
    }

    /**
     * Like the other setters, this needs a background, because it calls postInvalidate on it to
     * get the new recording drawn.
     */
    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    /**
     * Before Lollipop, bold is faked on the paint; from Lollipop on, the typeface is rebuilt with
     * the combined style.
     */
    public void setNegrito(boolean isNegrito) {
        this.isNegrito = isNegrito;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.paintTexto.setFakeBoldText(isNegrito);
        } else {
            this.paintTexto.setTypeface(Typeface.create(this.font, (this.isNegrito || this.isItalico) ? ((!this.isItalico && this.isNegrito) ? Typeface.BOLD : (!this.isNegrito && this.isItalico) ? Typeface.ITALIC : Typeface.BOLD_ITALIC) : Typeface.NORMAL));
        }
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    /**
     * Before Lollipop, italic is imitated with a -0.4 horizontal skew.
     */
    public void setItalico(boolean isItalico) {
        this.isItalico = isItalico;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            this.paintTexto.setTextSkewX(isItalico ? -0.4f : 0);
        } else {
            this.paintTexto.setTypeface(Typeface.create(this.font, (this.isNegrito || this.isItalico) ? ((!this.isItalico && this.isNegrito) ? Typeface.BOLD : (!this.isNegrito && this.isItalico) ? Typeface.ITALIC : Typeface.BOLD_ITALIC) : Typeface.NORMAL));
        }
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public void setSublinhado(boolean isSublinhado) {
        this.isSublinhado = isSublinhado;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public void setTextColor(int textoCor) {
        this.corTexto = textoCor;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    /**
     * Stores the raw and shown text and leaves resource mode; setStringRes(false) copies textoView
     * into textoFinal again.
     */
    public void setText(String text) {
        this.textoView = text;
        this.textoFinal = text;
        this.setStringRes(false);
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public void setBorderSize(float borderSize) {
        this.borderSize = borderSize;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public void setShadowRadius(int shadowRadius) {
        this.shadowRadius = shadowRadius;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    /**
     * Thousandths of an em, applied in drawCanvas on Lollipop and later.
     */
    public void setLetterSpacing(int espacamentoLetras) {
        this.espacamentoLetras = espacamentoLetras;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();

    }

    /**
     * Tenths of the bitmap height between lines.
     */
    public void setLineSpacing(int espacamentoLinhas) {
        this.espacamentoLinhas = espacamentoLinhas;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();

    }

    /**
     * Tenths of the bitmap width on each side of the text.
     */
    public void setPaddingFundo(int paddingFundo) {
        this.paddingFundo = paddingFundo;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();

    }

    public void setCorFundo(int fundoCor) {
        this.fundoColor = fundoCor;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();

    }

    public void setTipoFundo(int tipoFundo) {
        this.tipoFundo = tipoFundo;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();

    }

    /**
     * Reloads the typeface from assets and sets it on the existing paint directly, so
     * iniciarObjetos must have run first.
     */
    public void setFont(String fontCaminho) {
        this.fontName = fontCaminho;
        this.font = Typeface.createFromAsset(Utilidades.getContext().getAssets(), "fonts/" + this.fontName);
        this.paintTexto.setTypeface(Typeface.create(this.font, (this.isNegrito || this.isItalico) ? ((!this.isItalico && this.isNegrito) ? Typeface.BOLD : (!this.isNegrito && this.isItalico) ? Typeface.ITALIC : Typeface.BOLD_ITALIC) : Typeface.NORMAL));
        this.gerarNovo = true;
        this.getBackground().postInvalidate();

    }

    public void setAlignText(int align) {
        this.alignText = align;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();

    }

    public void setAlignTextVertical(int align) {
        this.verticalAlignText = align;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();

    }

    public void setShadowPosX(int posX) {
        this.shadowPosX = posX;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public void setShadowPosY(int posY) {
        this.shadowPosY = posY;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public void setShadowColor(int corSombra) {
        this.shadowColor = corSombra;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    //Getters
    public float getFontSize() {
        return this.fontSize;
    }

    /**
     * Returns the resolved text, which is the resource's value rather than its name when
     * isStringRes is set.
     */
    public String getText() {
        return this.textoFinal;
    }

    public int getTextColor() {
        return this.corTexto;
    }

    public boolean getIsNegrito() {
        return this.isNegrito;
    }

    public boolean getIsItalico() {
        return this.isItalico;
    }

    public boolean getIsSublinhado() {
        return this.isSublinhado;
    }

    public int getAlignText() {
        return this.alignText;
    }

    public int getAlignTextVertical() {
        return this.verticalAlignText;
    }

    public float getBorderSize() {
        return this.borderSize;
    }

    public int getShadowRadius() {
        return this.shadowRadius;
    }

    public int getShadowPosX() {
        return this.shadowPosX;
    }

    public int getShadowPosY() {
        return this.shadowPosY;
    }

    public int getShadowColor() {
        return this.shadowColor;
    }

    public int getLetterSpacing() {
        return this.espacamentoLetras;
    }

    public int getLineSpacing() {
        return this.espacamentoLinhas;
    }

    public int getTipoFundo() {
        return this.tipoFundo;
    }

    public int getPaddingFundo() {
        return this.paddingFundo;
    }

    public int getFundoColor() {
        return this.fundoColor;
    }

    public String getFontName() {
        return this.fontName;
    }

    public boolean isStringRes() {
        return isStringRes;
    }

    /**
     * Looks up a string resource named by textoView in the app's own package. An identifier of 0
     * (not found) gives empty text; false restores the raw text.
     */
    public void setStringRes(boolean isStringRes) {
        this.isStringRes = isStringRes;
        if (isStringRes) {
            int valEncontrado = getBackground().getContext().getResources().getIdentifier(this.textoView, "string", getBackground().getContext().getPackageName());
            if (valEncontrado != 0) {
                this.textoFinal = getBackground().getContext().getResources().getString(valEncontrado);
            } else {
                this.textoFinal = "";
            }
        } else {
            this.textoFinal = this.textoView;
        }
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    /**
     * The line height is bottom minus top of the font metrics and the base is the descent, both
     * rounded. Every stored width includes 2*padding, and the largest is tracked for box sizing.
     * Empty text splits into one empty line whose width is the two paddings.
     */
    private InfsTexto getInfsTexto(String stringOriginal, Paint paint, float padding, float customBitmapWidth) {
        int canvasWidth = getWidthMenosBorda(customBitmapWidth);

        InfsTexto resultado = new InfsTexto();

        String textOriginal = (stringOriginal != null) ? stringOriginal : "";
        String[] linhasOriginais = textOriginal.split(newline);

        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int alturaBase = Math.round(fontMetrics.descent);
        resultado.setAlturaLinha(Math.round(fontMetrics.bottom - fontMetrics.top));
        resultado.setAlturaBaseLinha(alturaBase);

        for (int i = 0; i < linhasOriginais.length; i++) {
            float tamanhoLinhaOriginal = paint.measureText(linhasOriginais[i]);
            if (tamanhoLinhaOriginal + 2 * padding > canvasWidth) {
                // quebra a linha palavra a palavra quando ultrapassa a largura disponível
                String[] palavras = linhasOriginais[i].split(" ");
                String lineAux = "";
                // Words are added greedily while text plus padding stays under the width. Words of
                // 150 px, spaces of 10 px, width 500 and padding 10: three words give 490, so a
                // fourth (630 + 20) starts a new line holding only that word. A word too wide on
                // its own still gets its own line.
                for (int j = 0; j < palavras.length; j++) {
                    String lineAux2;
                    if (lineAux != "") {
                        lineAux2 = lineAux + " " + palavras[j];
                    } else {
                        lineAux2 = palavras[j];
                    }
                    if (paint.measureText(lineAux2) + 2 * padding >= canvasWidth) {
                        // Trimmed before measuring, so leading and trailing spaces add no width;
                        // an empty result adds no line.
                        String linhaCompleta = lineAux.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                        if (!linhaCompleta.equals("")) {
                            int aux = Math.round(paint.measureText(linhaCompleta) + 2 * padding);
                            resultado.addLinha(linhaCompleta, aux);

                            aux = resultado.getMaiorWidthLinha() >= aux ? resultado.getMaiorWidthLinha() : aux;
                            resultado.setMaiorWidthLinha(aux);
                        }
                        lineAux2 = palavras[j];
                    }
                    lineAux = lineAux2;
                }
                if (lineAux != "") {
                    String linhaCompleta = lineAux.replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                    int aux = Math.round(paint.measureText(linhaCompleta) + (2 * padding));
                    resultado.addLinha(linhaCompleta, aux);
                    aux = resultado.getMaiorWidthLinha() >= aux ? resultado.getMaiorWidthLinha() : aux;
                    resultado.setMaiorWidthLinha(aux);
                }
            } else {
                // A paragraph that fits is kept whole, trimmed at both ends.
                linhasOriginais[i] = linhasOriginais[i].replaceAll("^\\s+", "").replaceAll("\\s+$", "");
                int aux = Math.round(paint.measureText(linhasOriginais[i]) + (2 * padding));
                resultado.addLinha(linhasOriginais[i], aux);
                aux = resultado.getMaiorWidthLinha() >= aux ? resultado.getMaiorWidthLinha() : aux;
                resultado.setMaiorWidthLinha(aux);
            }
        }
        return resultado;
    }

    /**
     * Stop i is i/n plus 0.2 for the first colour and 0.1 otherwise; three colours give 0.2, 0.433
     * and 0.767. The colour and stop arrays stay the same length, as the shader needs.
     */
    public void setCoresGradienteLinearTexto(List<Integer> cores) {
        this.coresLinearGradienteTexto = new int[cores.size()];
        this.positionsLinearGradienteTexto = new float[cores.size()];
        for (int i = 0; i <= cores.size() - 1; i++) {

            this.coresLinearGradienteTexto[i] = cores.get(i);
            this.positionsLinearGradienteTexto[i] = ((float) i / cores.size()) + (i == 0 ? 0.2f : 0.1f);
        }
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    /**
     * Returns a new list built from the array, so changing it does not change the element.
     */
    public List<Integer> getCoresGradienteLinearTexto() {
        List<Integer> lista = new ArrayList<>();
        for (int i = 0; i <= this.coresLinearGradienteTexto.length - 1; i++) {
            lista.add(i, this.coresLinearGradienteTexto[i]);
        }
        return lista;
    }

    public void setCoresGradienteRadialTexto(List<Integer> cores) {
        this.coresRadialGradienteTexto = new int[cores.size()];
        for (int i = 0; i <= cores.size() - 1; i++) {
            this.coresRadialGradienteTexto[i] = cores.get(i);
        }
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public List<Integer> getCoresGradienteRadialTexto() {
        List<Integer> lista = new ArrayList<>();
        for (int i = 0; i <= this.coresRadialGradienteTexto.length - 1; i++) {
            lista.add(i, this.coresRadialGradienteTexto[i]);
        }
        return lista;
    }

    public void setTipoCorTexto(int tipoCor) {
        this.tipoCorTexto = tipoCor;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }


    public int getTipoCorTexto() {
        return this.tipoCorTexto;
    }

    public void setOrientationGradienteLinearTexto(int orientacao) {
        this.orientationLinearGradienteTexto = orientacao;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public int getOrientationGradienteLinearTexto() {
        return this.orientationLinearGradienteTexto;
    }

    /**
     * Stored as a float percent; the getter truncates it back to int.
     */
    public void setTamanhoGradienteRadialTexto(int tamanho) {
        this.tamanhoRadialGradienteTexto = tamanho;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public int getTamanhoGradienteRadialTexto() {
        return (int) this.tamanhoRadialGradienteTexto;
    }

    public void setTipoCorFundoTexto(int tipoCor) {
        this.tipoCorFundoTexto = tipoCor;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public int getTipoCorFundoTexto() {
        return this.tipoCorFundoTexto;
    }

    public void setCoresGradienteLinearFundo(List<Integer> cores) {
        this.coresLinearGradienteFundo = new int[cores.size()];
        for (int i = 0; i <= cores.size() - 1; i++) {
            this.coresLinearGradienteFundo[i] = cores.get(i);
        }
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public List<Integer> getCoresGradienteLinearFundo() {
        List<Integer> lista = new ArrayList<>();
        for (int i = 0; i <= this.coresLinearGradienteFundo.length - 1; i++) {
            lista.add(i, this.coresLinearGradienteFundo[i]);
        }
        return lista;
    }

    public void setOrientationGradienteLinearFundo(int orientacao) {
        this.orientationLinearGradienteFundo = orientacao;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public int getOrientationGradienteLinearFundo() {
        return this.orientationLinearGradienteFundo;
    }

    public void setCoresGradienteRadialFundo(List<Integer> cores) {
        this.coresRadialGradienteFundo = new int[cores.size()];
        for (int i = 0; i <= cores.size() - 1; i++) {
            this.coresRadialGradienteFundo[i] = cores.get(i);
        }
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public List<Integer> getCoresGradienteRadialFundo() {
        List<Integer> lista = new ArrayList<>();
        for (int i = 0; i <= this.coresRadialGradienteFundo.length - 1; i++) {
            lista.add(i, this.coresRadialGradienteFundo[i]);
        }
        return lista;
    }

    public void setTamanhoGradienteRadialFundo(int tamanho) {
        this.tamanhoRadialGradienteFundo = tamanho;
        this.gerarNovo = true;
        this.getBackground().postInvalidate();
    }

    public int getTamanhoGradienteRadialFundo() {
        return (int) this.tamanhoRadialGradienteFundo;
    }

    @Override
    public void processarClone(Object copia) {
        super.processarClone(copia);
        // Resolves the shown text from textoView in the stored mode, as processarRestore does.
        this.setStringRes(this.isStringRes);
        // Marking for re-recording and creating new drawing objects gives this element its own
        // paints and Pictures.
        this.gerarNovo = true;
        this.iniciarObjetos();
    }

    @Override
    public void processarRestore(File caminho) {
        // setStringRes here needs the background, since the resource lookup uses its context.
        super.processarRestore(caminho);
        this.gerarNovo = true;
        this.setStringRes(this.isStringRes);
        this.iniciarObjetos();
    }

    @Override
    public void setBorderElemento(float borderElemento, float largura, float altura) {
        // The border changes the content size and offsets, so the text is recorded again.
        super.setBorderElemento(borderElemento, largura, altura);
        this.gerarNovo = true;
        getBackground().postInvalidate();
    }

    @Override
    public void setBorderColorElemento(int borderColorElemento) {
        super.setBorderColorElemento(borderColorElemento);
        // paintBordaCaixa's colour is set only here and in iniciarObjetos, so it has to be updated
        // directly.
        this.paintBordaCaixa.setColor(borderColorElemento);
        this.gerarNovo = true;
        getBackground().postInvalidate();
    }

    @Override
    public void fadeAnimation(float fade) {
        // Only delegates; the fade reaches the paints through setAnimationFade when drawing.
        super.fadeAnimation(fade);
    }

    @Override
    public void stopAnimations() {
        super.stopAnimations();
        // Puts the shared paints back to opaque, since setAnimationFade leaves them at the last
        // fade alpha.
        if (this.paintBordaCaixa != null & this.paintFundo != null & this.paintTexto != null) {
            this.paintBordaCaixa.setAlpha(255);
            this.paintFundo.setAlpha(255);
            this.paintTexto.setAlpha(255);
        }
    }

    /**
     * Result of getInfsTexto: the wrapped lines with their widths, plus the line height, descent
     * and widest width used by drawCanvas. qtdLinhas counts addLinha calls, so valid getLinha
     * indexes run below it.
     */
    public class InfsTexto {

        private ArrayList<Linha> linhas;
        private int qtdLinhas = 0;
        private int alturaLinha = 0;
        private int alturaBaseLinha = 0;
        private int maiorWidthLinha = 0;

        public InfsTexto() {
            linhas = new ArrayList<>();
        }

        private void addLinha(String texto, int tamanho) {
            linhas.add(new Linha(texto, tamanho));
            qtdLinhas++;
        }

        public int getQtdLinhas() {
            return qtdLinhas;
        }

        public void setAlturaLinha(int alturaLinha) {
            this.alturaLinha = alturaLinha;
        }

        public void setAlturaBaseLinha(int alturaBaseLinha) {
            this.alturaBaseLinha = alturaBaseLinha;
        }

        public void setMaiorWidthLinha(int maiorWidthLinha) {
            this.maiorWidthLinha = maiorWidthLinha;
        }

        public int getAlturaLinha() {
            return this.alturaLinha;
        }

        public int getAlturaBaseLinha() {
            return this.alturaBaseLinha;
        }

        public int getMaiorWidthLinha() {
            return this.maiorWidthLinha;
        }

        public Linha getLinha(int index) {
            return linhas.get(index);
        }

        /**
         * One laid-out line: trimmed text and its width in pixels, including padding on both
         * sides.
         */
        private class Linha {

            String texto;
            int tamanho;

            public Linha(String texto, int tamanho) {
                this.texto = texto;
                this.tamanho = tamanho;
            }
        }
    }
}
