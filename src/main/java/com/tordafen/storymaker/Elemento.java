/*
 * Models one item placed on a Background, keeping its position and size as fractions of the base
 * dimensions the caller passes in (largura, altura), so it can be measured at any scale. Pixel
 * getters multiply by the dimensions given and setters divide by them, while the anchor setters
 * (top, left, right, bottom, centre) work on a 0–100 scale where the full extent is 100 times the
 * base dimension. Size and border changes call setPosSizeRelativeElemento so that right, bottom
 * and centred anchors still hold. Animations are ElementoAnimation entries, each bound to an
 * Android ValueAnimator whose updates feed a property object. startAnimations applies the starting
 * values and runs the animators, and stopAnimations ends them and restores the saved position and
 * the neutral effect values. Transient state (the background, the redraw flag and the live effect
 * values) is skipped by the reflective copy constructor and is rebuilt or reset by
 * processarRestore and the animation calls.
 */
package com.tordafen.storymaker;

import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class Elemento {

    /**
     * Transient, so the reflective copy constructor skips it and sets it from its own argument.
     * Every setter that calls postInvalidate, and the aspect-ratio and overlay math, need it to be
     * non-null.
     */
    private transient Background background;

    private int id;
    /**
     * Pixel size given at construction. With manterAspecto on, the resize math scales both sides
     * from this pair, so it fixes the aspect ratio.
     */
    private float originalWidth;
    private float originalHeight;
    /**
     * Pixel x divided by the base width at the time it was set. getPosX multiplies it back by
     * whatever width is passed, so 0.25 with a width of 400 gives 100.
     */
    private float posXRelative;
    private float posYRelative;
    /**
     * Degrees. getNewXRotation and getNewYRotation convert it to radians.
     */
    private int rot;
    /**
     * Content width divided by the base width, without the border. The border is added separately
     * through getFatorBorderElemento.
     */
    private float widthRelative;
    private float heightRelative;

    //posicao absoluta
    private float topRelative = -1;
    /**
     * As with topRelative, -1 marks this anchor as unset. The pixel getters then return -1 instead
     * of scaling it.
     */
    private float leftRelative = -1;
    private float rightRelative = -1;
    private float bottomRelative = -1;
    /**
     * When set, setPosSizeRelativeElemento recentres the element after each size or border change.
     * Any plain position setter clears both flags.
     */
    private boolean centerHorizontalRelative = false;
    private boolean centerVerticalRelative = false;

    //borda
    private float borderElemento = 0;
    private int borderColorElemento = Color.WHITE;

    /**
     * When true, setWidthRelative and setHeightRelative recompute both sides from
     * originalWidth/originalHeight and clamp them between a minimum and a maximum. The
     * constructors leave it as copied or at false.
     */
    protected boolean manterAspecto;

    private boolean isSel = false;
    private boolean isItemDecoracao = false;

    private boolean templateMidiaSet = false;

    /**
     * Both constructors set this to "Elemento".
     */
    public String tipo;
    /**
     * Set to true by every setter that changes what is drawn, and by restore and stop.
     * setGerarNovo lets outside code clear it once it has acted on it.
     */
    protected transient boolean gerarNovo = true;

    /**
     * Not transient, so the reflective copy would share the source's list. The copy constructor
     * and processarClone replace it for that reason.
     */
    private List<ElementoAnimation> animations = new ArrayList<>();
    private boolean onlyImage = false;
    /**
     * Snapshot of posXRelative taken by startAnimations. stopAnimations writes it back so the
     * position animations leave no trace.
     */
    private float posXOriginal = 0;
    private float posYOriginal = 0;

    //transient
    private transient float fadeAnimation = 100;
    private transient float zoomAnimation = 0;
    private transient float overlayBoxX = 0;
    private transient float overlayBoxY = 0;
    /**
     * -1001 marks no crop. The crop getters then return an offset of 0 and the full size.
     */
    private transient float overlayCropX = -1001;
    private transient float overlayCropY = -1001;

    /**
     * posX, posY, width and height are in pixels against largurabase/alturabase. They are stored
     * as fractions, and the pixel size is also kept as the original size.
     */
    public Elemento(Background background, int id, int posX, int posY, float width, float height, float largurabase, float alturabase) {
        this.background = background;

        this.id = id;
        this.originalWidth = width;
        this.originalHeight = height;

        // Every anchor is still unset at this point, so the setPosSizeRelativeElemento calls
        // inside setWidth/setHeight change nothing and the position stays as given.
        setPosX(posX, largurabase);
        setPosY(posY, alturabase);
        setWidth(width, largurabase, alturabase);
        setHeight(height, largurabase, alturabase);

        tipo = "Elemento";

    }

    //construtor de copia: copia os campos nao transientes via reflexao
    public Elemento(Elemento elemento, int id, Background background) {

        try {

            // Only fields declared on Elemento itself are listed, so subclass fields are not
            // copied here.
            Field[] fields = Elemento.class.getDeclaredFields();
            for (Field field : fields) {

                // Transient fields (background, gerarNovo and the live animation values) and
                // static fields are left out. The copy starts from its own field initialisers for
                // those.
                if (!Modifier.isTransient(field.getModifiers())
                        &
                        !Modifier.isStatic(field.getModifiers())) {

                    // Fields are assigned by reference; the animations list is replaced below.
                    Object value = field.get(elemento);
                    // The target field is looked up on the superclass of the runtime class, which
                    // is Elemento when the object being built is a direct subclass. Any reflection
                    // failure jumps to the catch and leaves the rest of this constructor undone.
                    getClass()
                            .getSuperclass()
                            .getDeclaredField(field.getName())
                            .set(this, value);

                }

            }

            // These override the copied values, so the copy belongs to the new background and has
            // its own id even though everything else came from the source.
            this.background = background;
            this.id = id;
            this.tipo = "Elemento";

            // The copy gets its own entries, so the animators that restoreAnimations binds to it
            // do not replace the source's.
            this.animations = new ArrayList<>();
            // Each entry takes the source's timing, values, property and type but no animator.
            // restoreAnimations then creates animators whose listeners target this copy.
            for (ElementoAnimation animation : elemento.getAnimations()) {
                this.animations.add(new ElementoAnimation((float) animation.getFrom(), (float) animation.getTo(), animation.getStart(), animation.getDuration(), animation.getElementoAnimationPropriedade(), animation.getElementoAnimationTipo(), null));
            }

            // Property and type objects are re-created from their stored names here, then a new
            // ValueAnimator is attached to every entry.
            restoreAnimations();

        } catch (Exception e) {
            // An exception is only printed, so the object can come out partly copied.
            e.printStackTrace();
        }

    }

    public int getId() {
        return id;
    }

    public Background getBackground() {
        return background;
    }

    public boolean getIsSel() {
        return isSel;
    }

    public int getPosX(float largura) {
        return Math.round(posXRelative * largura);
    }

    public float getPosYRelative() {
        return posYRelative;
    }

    public float getPosXRelative() {
        return posXRelative;
    }

    public int getPosY(float altura) {
        return Math.round(posYRelative * altura);
    }

    public int getRot() {
        return rot;
    }

    /**
     * Width in pixels plus the border allowance, rounded. For example widthRelative 20, largura
     * 10, altura 20 and border 2 gives 200 + 2*30/50 = 201.2, so 201.
     */
    public int getWidthMaisBorda(float largura, float altura) {
        return Math.round(widthRelative * largura + getFatorBorderElemento(largura, altura));
    }

    public int getHeightMaisBorda(float largura, float altura) {
        return Math.round(heightRelative * altura + getFatorBorderElemento(largura, altura));
    }

    public int getWidthMenosBorda(float largura) {
        return Math.round(widthRelative * largura);
    }

    public int getHeightMenosBorda(float altura) {
        return Math.round(heightRelative * altura);
    }

    public float getWidthRelative() {
        return widthRelative;
    }

    public float getHeightRelative() {
        return heightRelative;
    }

    /**
     * Unlike the MaisBorda/MenosBorda getters, this is neither rounded nor widened by the border.
     */
    public float getWidthPixels(float largura) {
        return widthRelative * largura;
    }

    public float getHeightPixels(float altura) {
        return heightRelative * altura;
    }

    public float getOriginalWidth() {
        return originalWidth;
    }

    public float getOriginalHeight() {
        return originalHeight;
    }

    public boolean getManterAspecto() {
        return manterAspecto;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsSel(boolean isSel) {
        this.isSel = isSel;
    }

    /**
     * Clearing the horizontal anchors and both centre flags keeps a later
     * setPosSizeRelativeElemento from moving the element back to an anchor once a position has
     * been set by hand.
     */
    public void setPosX(float posX, float largura) {

        this.posXRelative = posX / largura;

        this.leftRelative = -1;
        this.rightRelative = -1;
        this.centerHorizontalRelative = false;
        this.centerVerticalRelative = false;

    }

    public void setPosY(float posY, float altura) {

        this.posYRelative = posY / altura;

        this.topRelative = -1;
        this.bottomRelative = -1;
        this.centerHorizontalRelative = false;
        this.centerVerticalRelative = false;

    }

    /**
     * Takes the fraction directly and requests a redraw, so the background must already be set.
     */
    public void setPosXRelative(float posX) {

        this.posXRelative = posX;

        this.leftRelative = -1;
        this.rightRelative = -1;
        this.centerHorizontalRelative = false;
        this.centerVerticalRelative = false;

        getBackground().postInvalidate();
    }

    public void setPosYRelative(float posY) {

        this.posYRelative = posY;

        this.topRelative = -1;
        this.bottomRelative = -1;
        this.centerHorizontalRelative = false;
        this.centerVerticalRelative = false;

        getBackground().postInvalidate();

    }

    public void setRot(int rot) {
        this.rot = rot;
    }

    /**
     * Re-applies any right, bottom or centre anchor, because those positions depend on the new
     * width.
     */
    public void setWidth(float width, float largura, float altura) {
        this.widthRelative = width / largura;
        setPosSizeRelativeElemento(largura, altura);

        gerarNovo = true;

    }

    public void setHeight(float height, float largura, float altura) {
        this.heightRelative = height / altura;
        setPosSizeRelativeElemento(largura, altura);

        gerarNovo = true;

    }

    /**
     * With manterAspecto off, only the width fraction changes. With it on, the width in pixels
     * drives a matching height, both are clamped, and setWidth/setHeight store the result.
     */
    public void setWidthRelative(float widthRelative, float largura, float altura) {

        this.widthRelative = widthRelative;

        if(manterAspecto) {
            float newWidth = this.widthRelative * largura;

            // Scales the original height by the same growth as the width. With an original of
            // 100x50 and a new width of 200, this gives ((200-100)/100)*50+50 = 100.
            float newHeight = (((newWidth - originalWidth) / originalWidth) * originalHeight) + originalHeight;

            //maximo spot
            float spotWidth = Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalWidth > Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalHeight ? Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalWidth : Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalHeight;
            // Both lines take the larger of s/originalWidth and s/originalHeight, where s is the
            // rounded button size times the inverse scale. That one factor is then used for both
            // sides, so the shorter side reaches s. With s = 48 and an original of 100x50, the
            // factor is 0.96, giving 96x48.
            float spotHeight = Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalWidth > Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalHeight ? Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalWidth : Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalHeight;
            spotWidth = spotWidth * this.originalWidth;
            spotHeight = spotHeight * this.originalHeight;

            //maximo background
            float maxWidth = (getBackground().getWidthBackgroundScaled() / this.originalWidth) < (getBackground().getHeightBackgroundScaled() / this.originalHeight) ? (getBackground().getWidthBackgroundScaled() / this.originalWidth) : (getBackground().getHeightBackgroundScaled() / this.originalHeight);
            // The largest size of the original's shape that fits the scaled background, using the
            // smaller of the two ratios. With a background of 1000x800 and an original of 100x50,
            // the ratios are 10 and 16, so the result is 1000x500.
            maxWidth = this.originalWidth * maxWidth;
            float maxHeight;
            if((getBackground().getWidthBackgroundScaled() / this.originalWidth) < (getBackground().getHeightBackgroundScaled() / this.originalHeight))
                maxHeight = this.originalHeight * (getBackground().getWidthBackgroundScaled() / this.originalWidth);
            else
                maxHeight = this.originalHeight * (getBackground().getHeightBackgroundScaled() / this.originalHeight);

            //mais que 1px
            if (!(newWidth > spotWidth) || !(newHeight > spotHeight))
                newWidth = Math.round(spotWidth);
            // If either side is not above its lower bound, both sides snap to that bound, which
            // keeps the aspect ratio. A 40x20 request with the 96x48 bound becomes 96x48.
            if (!(newHeight > spotHeight) || !(newWidth > spotWidth))
                newHeight = Math.round(spotHeight);

            //maximo
            newWidth = newWidth > (int) (maxWidth * getBackground().getPorcMaxSize() * getBackground().getScaleInversa()) ? (int) (maxWidth * getBackground().getPorcMaxSize() * getBackground().getScaleInversa()) : newWidth;
            // Caps each side at the background-fit size times getPorcMaxSize and the inverse
            // scale, truncated to an int. With 1000x500, 0.8 and 1, the caps are 800x400.
            newHeight = newHeight > (int) (maxHeight * getBackground().getPorcMaxSize() * getBackground().getScaleInversa()) ? (int) (maxHeight * getBackground().getPorcMaxSize() * getBackground().getScaleInversa()) : newHeight;

            // Stores the pixel results back as fractions. Each call also re-applies the
            // size-dependent anchors.
            setWidth(newWidth, largura, altura);
            setHeight(newHeight, largura, altura);

        }

        gerarNovo = true;

        getBackground().postInvalidate();

    }

    /**
     * Mirror of setWidthRelative with height as the driving side. It uses the same lower bound and
     * background cap.
     */
    public void setHeightRelative(float heightRelative, float largura, float altura) {

        this.heightRelative = heightRelative;

        if(manterAspecto) {
            float newHeight = this.heightRelative * altura;

            // Width follows the height's growth. With an original of 100x50 and a new height of
            // 100, this gives ((100-50)/50)*100+100 = 200.
            float newWidth = (((newHeight - originalHeight) / originalHeight) * originalWidth) + originalWidth;

            //maximo spot
            float spotWidth = Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalWidth > Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalHeight ? Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalWidth : Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalHeight;
            float spotHeight = Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalWidth > Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalHeight ? Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalWidth : Math.round(getBackground().getSizeButton() * getBackground().getScaleInversa()) / this.originalHeight;
            spotWidth = spotWidth * this.originalWidth;
            spotHeight = spotHeight * this.originalHeight;

            //maximo background
            float maxWidth = (getBackground().getWidthBackgroundScaled() / this.originalWidth) < (getBackground().getHeightBackgroundScaled() / this.originalHeight) ? (getBackground().getWidthBackgroundScaled() / this.originalWidth) : (getBackground().getHeightBackgroundScaled() / this.originalHeight);
            maxWidth = this.originalWidth * maxWidth;
            float maxHeight;
            if((getBackground().getWidthBackgroundScaled() / this.originalWidth) < (getBackground().getHeightBackgroundScaled() / this.originalHeight))
                maxHeight = this.originalHeight * (getBackground().getWidthBackgroundScaled() / this.originalWidth);
            else
                maxHeight = this.originalHeight * (getBackground().getHeightBackgroundScaled() / this.originalHeight);

            //mais que 1px
            if (!(newWidth > spotWidth) || !(newHeight > spotHeight))
                newWidth = Math.round(spotWidth);
            if (!(newHeight > spotHeight) || !(newWidth > spotWidth))
                newHeight = Math.round(spotHeight);

            //maximo
            newWidth = newWidth > (int) (maxWidth * getBackground().getPorcMaxSize() * getBackground().getScaleInversa()) ? (int) (maxWidth * getBackground().getPorcMaxSize() * getBackground().getScaleInversa()) : newWidth;
            newHeight = newHeight > (int) (maxHeight * getBackground().getPorcMaxSize() * getBackground().getScaleInversa()) ? (int) (maxHeight * getBackground().getPorcMaxSize() * getBackground().getScaleInversa()) : newHeight;

            setWidth(newWidth, largura, altura);
            setHeight(newHeight, largura, altura);

        }

        gerarNovo = true;

        getBackground().postInvalidate();

    }

    public void setManterAspecto(boolean valor) {
        manterAspecto = valor;
    }

    public void setBackground(Background background) {
        this.background = background;
    }

    public void setGerarNovo(boolean gerarNovo) {
        this.gerarNovo = gerarNovo;
    }

    /**
     * Prepares an element whose transient state is at defaults, for example after being read back.
     * It marks it for redraw, makes sure the animation list exists, and rebuilds the animators.
     */
    public void processarRestore(File dirRestore) {

        gerarNovo = true;

        if(getAnimations() == null) {
            animations = new ArrayList<>();
        }

        restoreAnimations();

    }

    /**
     * For each entry, re-creates the property and type objects from their stored names and binds a
     * fresh ValueAnimator that applies the property to this element.
     */
    private void restoreAnimations() {

        for(final ElementoAnimation elementoAnimation : getAnimations()) {

            try {

                // Loads a nested class of ElementoAnimations named by the stored property name,
                // under the app's package name with one package prefix rewritten, and instantiates
                // it through its no-argument constructor.
                Object propriedadeObj = Class.forName(
                        getBackground()
                                .getContext()
                                .getPackageName()
                                .replace("com.mp3apps.pictext", "com.tordafen.pictext") +
                                ".ElementoAnimations$" +
                                elementoAnimation.getElementoAnimationPropriedadeStr())
                        .newInstance();

                Object tipoObj = Class.forName(getBackground()
                        .getContext()
                        .getPackageName()
                        .replace("com.mp3apps.pictext", "com.tordafen.pictext") +
                        ".ElementoAnimations$" +
                        elementoAnimation.getElementoAnimationTipoStr())
                        .newInstance();

                // If loading or instantiation throws, the catches only print. The entry keeps
                // whatever property and type it already had, and the animator below is built
                // anyway.
                elementoAnimation.setElementoAnimationPropriedade((ElementoAnimationPropriedade) propriedadeObj);
                elementoAnimation.setElementoAnimationTipo((ElementoAnimationTipo) tipoObj);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

            // The entry stores from/to as doubles. They are narrowed to float for the animator.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat((float) elementoAnimation.getFrom(), (float) elementoAnimation.getTo());
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float animatedValue = (float) animation.getAnimatedValue();
                    // On each frame the current value is handed to the property object, which
                    // applies it to this element.
                    elementoAnimation.getElementoAnimationPropriedade().animate(Elemento.this, animatedValue);

                }
            });

            valueAnimator.setStartDelay(elementoAnimation.getStart());
            valueAnimator.setDuration(elementoAnimation.getDuration());
            // The type object serves as the animator's TimeInterpolator, so it shapes the easing
            // between from and to.
            valueAnimator.setInterpolator(elementoAnimation.getElementoAnimationTipo());

            // Entries keep their animators, so startAnimations and stopAnimations can drive them
            // later.
            elementoAnimation.setValueAnimator(valueAnimator);

        }

    }

    public void processarNovoBackground(float diferencaX, float diferencaY, float larguraAtual, float alturaAtual) {
    }

    /**
     * Gives the clone its own empty list, dropping the animations it was copied with.
     */
    public void processarClone(Object obj) {

        this.animations = new ArrayList<>();


    }

    public void processarRemove() {
    }

    /*
    * POSICAO ABSOLUTA
    * */
    public float getTopRelative() {
        return topRelative;
    }

    /**
     * Returns -1 when the top anchor is unset, or else the fraction scaled by altura.
     */
    public float getTopPixels(float altura) {
        return topRelative >= 0 ? (topRelative * altura) : -1;
    }

    public void setTopRelative(float topRelative, float altura) {

        this.topRelative = topRelative;
        this.bottomRelative = -1;
        this.centerVerticalRelative = false;

        // A positive top becomes the y fraction directly. Zero or a negative value places the
        // element at 0. Left and top do not depend on size, so setPosSizeRelativeElemento never
        // needs to re-apply them.
        this.posYRelative = (topRelative > 0 ? (topRelative * altura) : 0) / altura;

        getBackground().postInvalidate();

    }

    public float getLeftRelative() {
        return leftRelative;
    }

    public float getLeftPixels(float largura) {
        return leftRelative >= 0 ? (leftRelative * largura) : -1;
    }

    public void setLeftRelative(float leftRelative, float largura) {

        this.leftRelative = leftRelative;
        this.rightRelative = -1;
        this.centerHorizontalRelative = false;

        // Same rule as setTopRelative: a positive left is the x fraction and anything else gives
        // 0.
        this.posXRelative = (leftRelative > 0 ? (leftRelative * largura) : 0) / largura;

        getBackground().postInvalidate();

    }

    public float getRightRelative() {
        return rightRelative;
    }

    public float getRightPixels(float largura) {
        return rightRelative >= 0 ? (rightRelative * largura) : -1;
    }

    /**
     * Places the right edge, border included, rightRelative units in from the far side. Because it
     * depends on the element's width, size changes re-apply it.
     */
    public void setRightRelative(float rightRelative, float largura, float altura) {

        this.rightRelative = rightRelative;
        this.leftRelative = -1;
        this.centerHorizontalRelative = false;

        // The full width is taken as 100*largura. With largura 10, a bordered width of 200 and
        // right 5, this gives (1000-200-50)/10, so posXRelative is 75.
        float total = 100 * largura;
        float offset;
        // Zero or a negative value gives the same flush-right result as right 0, that is
        // (1000-200)/10 = 80 with the numbers above.
        if (rightRelative <= 0) {
            offset = getWidthMaisBorda(largura, altura);
        } else {
            total -= getWidthMaisBorda(largura, altura);
            offset = rightRelative * largura;
        }

        this.posXRelative = (total - offset) / largura;

        getBackground().postInvalidate();

    }

    public float getBottomRelative() {
        return bottomRelative;
    }

    public float getBottomPixels(float altura) {
        return bottomRelative >= 0 ? (bottomRelative * altura) : -1;
    }

    /**
     * Vertical mirror of setRightRelative, using the bordered height and 100*altura as the full
     * height.
     */
    public void setBottomRelative(float bottomRelative, float largura, float altura) {

        this.bottomRelative = bottomRelative;
        this.topRelative = -1;
        this.centerVerticalRelative = false;

        float total = 100 * altura;
        float offset;
        if (bottomRelative <= 0) {
            offset = getHeightMaisBorda(largura, altura);
        } else {
            total -= getHeightMaisBorda(largura, altura);
            offset = bottomRelative * altura;
        }

        this.posYRelative = (total - offset) / altura;

        getBackground().postInvalidate();

    }

    public boolean isCenterHorizontalRelative() {
        return centerHorizontalRelative;
    }

    /**
     * Clears left/right so they cannot compete with centring. Passing false leaves posXRelative
     * where it is.
     */
    public void setCenterHorizontalRelative(boolean centerHorizontalRelative, float largura, float altura) {

        this.centerHorizontalRelative = centerHorizontalRelative;
        this.leftRelative = -1;
        this.rightRelative = -1;

        // Half the full extent minus half the bordered width. With largura 10 and a width of 200,
        // this gives (500-100)/10 = 40.
        this.posXRelative = (centerHorizontalRelative ? ((100 * largura) / 2) - (getWidthMaisBorda(largura, altura) / 2f) : posXRelative * largura) / largura;

        getBackground().postInvalidate();

    }

    public boolean isCenterVerticalRelative() {
        return centerVerticalRelative;
    }

    public void setCenterVerticalRelative(boolean centerVerticalRelative, float largura, float altura) {

        this.centerVerticalRelative = centerVerticalRelative;
        this.topRelative = -1;
        this.bottomRelative = -1;

        // Same centring as the horizontal case. With altura 20 and a bordered height of 100, this
        // gives (1000-50)/20 = 47.5.
        this.posYRelative = (centerVerticalRelative ? ((100 * altura) / 2) - (getHeightMaisBorda(largura, altura) / 2f) : posYRelative * altura) / altura;

        getBackground().postInvalidate();

    }

    /**
     * Re-applies the anchors whose position depends on size, so a resized or re-bordered element
     * stays flush right, flush bottom or centred.
     */
    public void setPosSizeRelativeElemento(float largura, float altura) {

        // Only positive right and bottom values are re-applied here. A stored 0 or the -1 unset
        // marker is skipped.
        if(this.rightRelative > 0)
            setRightRelative(this.rightRelative, largura, altura);

        if(this.bottomRelative > 0)
            setBottomRelative(this.bottomRelative, largura, altura);

        if(this.centerHorizontalRelative)
            setCenterHorizontalRelative(this.centerHorizontalRelative, largura, altura);

        if(this.centerVerticalRelative)
            setCenterVerticalRelative(this.centerVerticalRelative, largura, altura);

    }

    public float getFatorBorderElemento(float largura, float altura) {

        // Border thickness in pixels grows with the sum of the base dimensions. A border of 2 with
        // largura 10 and altura 20 gives 2*30/50 = 1.2.
        return borderElemento * ((largura + altura) / 50);

    }

    public float getBorderElemento() {
        return borderElemento;
    }

    /**
     * Changing the border changes the bordered size, so the size-dependent anchors are re-applied.
     */
    public void setBorderElemento(float borderElemento, float largura, float altura) {
        this.borderElemento = borderElemento;
        setPosSizeRelativeElemento(largura, altura);
    }

    public int getBorderColorElemento() {
        return borderColorElemento;
    }

    public void setBorderColorElemento(int borderColorElemento) {
        this.borderColorElemento = borderColorElemento;
    }

    public boolean isItemDecoracao() {
        return isItemDecoracao;
    }

    public void setItemDecoracao(boolean itemDecoracao) {
        isItemDecoracao = itemDecoracao;
    }

    public boolean isTemplateMidiaSet() {
        return templateMidiaSet;
    }

    public void setTemplateMidiaSet(boolean templateMidiaSet) {
        this.templateMidiaSet = templateMidiaSet;
    }

    /**
     * Both drawCanvas overloads draw nothing at this level.
     */
    public void drawCanvas(Canvas canvas, float largura, float altura, boolean desenharFade) {

    }

    public void drawCanvas(Canvas canvas, float largura, float altura, float scalePrincipal, float scaleInversa, boolean isGerarImage, boolean modoVisualizacao, boolean desenharFade) {

    }

    /*
    * ANIMATION
    * */
    public void posXAnimation(float posX) {
        // Called per animation frame. Unlike setPosXRelative, it leaves the anchors alone and does
        // not invalidate, and the value is restored from posXOriginal on stop.
        this.posXRelative = posX;

        gerarNovo = true;
    }

    public void posYAnimation(float posY) {
        this.posYRelative = posY;

        gerarNovo = true;
    }

    public void fadeAnimation(float fade) {
        this.fadeAnimation = fade;

        gerarNovo = true;
    }

    public float getFadeAnimation() {
        return this.fadeAnimation;
    }

    public void zoomAnimation(float zoom) {
        this.zoomAnimation = zoom;

        gerarNovo = true;
    }

    public float getZoomAnimation() {
        return this.zoomAnimation;
    }

    public void overlayBoxX(float x) {
        this.overlayBoxX = x;
        gerarNovo = true;
    }

    /**
     * overlayBoxX is a percent of the bordered width measured with the background's working
     * factors. 50 with a width of 200 gives 100.
     */
    public float getOverlayBoxX() {

        float width = getWidthMaisBorda(getBackground().getFatorWidthFundoWork(), getBackground().getFatorHeightFundoWork());

        return overlayBoxX * (width / 100);

    }

    public void overlayBoxY(float y) {
        this.overlayBoxY = y;
        gerarNovo = true;
    }

    public float getOverlayBoxY() {

        float height = getHeightMaisBorda(getBackground().getFatorWidthFundoWork(), getBackground().getFatorHeightFundoWork());

        return overlayBoxY * (height / 100);

    }

    public void overlayCropX(float x) {
        this.overlayCropX = x;
        gerarNovo = true;
    }

    public void overlayCropY(float y) {
        this.overlayCropY = y;
        gerarNovo = true;
    }

    /**
     * A positive crop shifts the start by that percent of the width, so 25 with a width of 200
     * gives 50. A negative value, zero or the -1001 marker gives 0.
     */
    public float getOverlayCropXPosX() {

        float width = getWidthMaisBorda(getBackground().getFatorWidthFundoWork(), getBackground().getFatorHeightFundoWork());

        return overlayCropX != -1001 && !(overlayCropX < 0) ? Math.abs(overlayCropX * (width / 100)) : 0;

    }

    public float getOverlayCropXWidth() {

        float width = getWidthMaisBorda(getBackground().getFatorWidthFundoWork(), getBackground().getFatorHeightFundoWork());

        // A negative crop shortens the width to (100+crop) percent, so -25 with 200 gives 150. A
        // positive value or the marker keeps the full width, and 0 gives 100 percent.
        return overlayCropX != -1001 && !(overlayCropX > 0) ? (width / 100) * (overlayCropX + 100) : width;

    }

    public float getOverlayCropYPosY() {

        float height = getHeightMaisBorda(getBackground().getFatorWidthFundoWork(), getBackground().getFatorHeightFundoWork());

        // Vertical counterpart of getOverlayCropXPosX, using the bordered height.
        return overlayCropY != -1001 && !(overlayCropY < 0) ? Math.abs(overlayCropY * (height / 100)) : 0;

    }

    public float getOverlayCropYHeigth() {

        float height = getHeightMaisBorda(getBackground().getFatorWidthFundoWork(), getBackground().getFatorHeightFundoWork());

        // Vertical counterpart of getOverlayCropXWidth. The same sign rules apply to the bordered
        // height.
        return overlayCropY != -1001 && !(overlayCropY > 0) ? (height / 100) * (overlayCropY + 100) : height;

    }

    public List<ElementoAnimation> getAnimations() {
        return animations;
    }

    /**
     * Splits a multi-step animation into one segment per pair of neighbouring values in from, so
     * from must hold at least two values. All segments share the same property and type, and each
     * segment is stored with its own animator.
     */
    public void addAnimation(float[] from, int start, int duration, final ElementoAnimationPropriedade elementoAnimationPropriedade, ElementoAnimationTipo elementoAnimationTipo) {

        int groups = from.length - 1;
        // duration / groups is integer division, so 1001 ms over 2 segments gives 500 ms each.
        int dividedDuration = (int) Math.ceil(duration / groups);

        for(int i = 0; i < groups; i++) {

            ValueAnimator valueAnimator = ValueAnimator.ofFloat(from[i], from[i + 1]);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {

                    float animatedValue = (float) animation.getAnimatedValue();
                    elementoAnimationPropriedade.animate(Elemento.this, animatedValue);

                }
            });
            // Segments run back to back. With from {0,50,100}, start 100 and duration 1000, they
            // run 0→50 at delay 100 and 50→100 at delay 600, each lasting 500.
            int startDelay = start + (i * dividedDuration);
            valueAnimator.setStartDelay(startDelay);
            valueAnimator.setDuration(dividedDuration);
            valueAnimator.setInterpolator(elementoAnimationTipo);

            animations.add(new ElementoAnimation(from[i], from[i + 1], startDelay, dividedDuration, elementoAnimationPropriedade, elementoAnimationTipo, valueAnimator));

        }

    }

    /**
     * Resets the effects, saves the position, applies each property's earliest starting value,
     * then starts every animator. It returns the longest delay plus duration in milliseconds, or 0
     * with no animators.
     */
    public long startAnimations() {

        // Duplicates are removed from this copy only, so the real list still holds every entry
        // when the animators are started below.
        List<ElementoAnimation> tempAnimations = new ArrayList<>(getAnimations());

        // Neutral values: fully visible, no zoom, no overlay offset and no crop, so a rerun does
        // not begin from the previous run's last frame.
        fadeAnimation = 100;
        zoomAnimation = 0;
        overlayBoxX = 0;
        overlayBoxY = 0;
        overlayCropX = -1001;
        overlayCropY = -1001;
        // Taken before any starting value is applied, so stopAnimations returns to the position
        // the user set.
        posXOriginal = posXRelative;
        posYOriginal = posYRelative;

        // SEND THE ANIMATIONS FROM NO-DUPLICATE PROPERTY WITH THE SMALLER START
        for(int i = 0; i < tempAnimations.size(); i++) {

            if(tempAnimations.get(i).getElementoAnimationPropriedade() != null) {

                int tempAnimationStart = tempAnimations.get(i).getStart();
                double tempAnimationsFrom = tempAnimations.get(i).getFrom();
                ElementoAnimationPropriedade tempAnimationPropriedade = tempAnimations.get(i).getElementoAnimationPropriedade();

                for(int j = i + 1; j < tempAnimations.size(); j++) {

                    // Entries count as the same property when their property objects share a
                    // class, not when they are the same instance.
                    if(tempAnimations.get(j).getElementoAnimationPropriedade() != null &&
                            tempAnimations.get(i).getElementoAnimationPropriedade().getClass().equals(tempAnimations.get(j).getElementoAnimationPropriedade().getClass())) {

                        if(tempAnimations.get(j).getStart() < tempAnimationStart) {
                            tempAnimationStart = tempAnimations.get(j).getStart();
                            tempAnimationsFrom = tempAnimations.get(j).getFrom();
                            tempAnimationPropriedade = tempAnimations.get(i).getElementoAnimationPropriedade();
                        }

                        // Later entries for the same property are dropped from the copy. Stepping
                        // j back keeps the next element from being skipped after the shift.
                        tempAnimations.remove(j);
                        --j;

                    }

                }

                // Puts the element in that property's earliest starting state right away, so
                // nothing shows its final look during a start delay. For fade entries starting at
                // 0 (from 0) and at 500 (from 100), the value 0 is applied.
                tempAnimationPropriedade.animate(this, (float) tempAnimationsFrom);

            }

        }

        // Entries with a null animator are neither started nor counted. With animators at 0+500
        // and 200+800, the result is 1000.
        long tempTime = 0;
        for(ElementoAnimation elementoAnimation : animations) {

            if(elementoAnimation != null) {
                if (elementoAnimation.getValueAnimator() != null) {
                    elementoAnimation.getValueAnimator().start();
                    if(tempTime < elementoAnimation.getValueAnimator().getStartDelay() + elementoAnimation.getValueAnimator().getDuration()) tempTime = elementoAnimation.getValueAnimator().getStartDelay() + elementoAnimation.getValueAnimator().getDuration();
                }
            }

        }

        return tempTime;

    }

    /**
     * Ends every animator, then puts the position and effect values back to what they were before
     * startAnimations.
     */
    public void stopAnimations() {

        for(ElementoAnimation elementoAnimation : animations) {

            if(elementoAnimation != null) {
                if (elementoAnimation.getValueAnimator() != null) {
                    // ValueAnimator.end() jumps straight to the end value and fires the update
                    // listener. The resets that follow must therefore come after this loop, or
                    // those final frames would stick.
                    elementoAnimation.getValueAnimator().end();
                }
            }

        }

        // Only meaningful after startAnimations has taken the snapshot. Otherwise both values are
        // still at their initial 0.
        posXRelative = posXOriginal;
        posYRelative = posYOriginal;

        fadeAnimation = 100;
        zoomAnimation = 0;
        overlayBoxX = 0;
        overlayBoxY = 0;
        overlayCropX = -1001;
        overlayCropY = -1001;

        gerarNovo = true;

    }

    /**
     * Left edge of the axis-aligned box around the rotated, bordered rectangle, rotating about its
     * centre. The rotated width is w*|cos|+h*|sin|, so at 90° with 200x100 the result is posX +
     * 100 - 50 = posX + 50, truncated to an int.
     */
    public int getNewXRotation(float largura, float altura) {

        double angle = (getRot() * Math.PI) / 180;

        float newWidth = getWidthMaisBorda(largura, altura);
        float newHeight = getHeightMaisBorda(largura, altura);
        int newX = (int) ((newWidth / 2) - ((float)((newWidth * Math.abs(Math.cos(angle))) + (newHeight * Math.abs(Math.sin(angle)))) / 2) + getPosX(largura));

        return newX;

    }

    public int getNewYRotation(float largura, float altura) {

        double angle = (getRot() * Math.PI) / 180;
        float newWidth = getWidthMaisBorda(largura, altura);
        float newHeight = getHeightMaisBorda(largura, altura);
        // Same idea for the top edge, using a rotated height of h*|cos|+w*|sin|. At 90° with
        // 200x100, this gives posY + 50 - 100 = posY - 50.
        int newY = (int) ((newHeight / 2) - ((float)((newHeight * Math.abs(Math.cos(angle))) + (newWidth * Math.abs(Math.sin(angle)))) / 2) + getPosY(altura));

        return newY;

    }

    public boolean isOnlyImage() {
        return onlyImage;
    }

    public void setOnlyImage(boolean value) {
        this.onlyImage = value;
    }

}
