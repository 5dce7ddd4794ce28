/*
 * Describes one animation of an element: a value moving from from to to, beginning at start and
 * lasting duration. It also holds the property object and the interpolation-type object that carry
 * the animation's behaviour, plus an Android ValueAnimator. Those three fields are transient, so
 * serializers that honour the keyword, such as Gson by default, write only the four numbers and
 * the two simple class names captured in the constructor. After reading, the three objects are
 * null until the setters supply them.
 */
package com.tordafen.storymaker;

import android.animation.ValueAnimator;

public class ElementoAnimation {

    private float from = 0.0f;
    private float to = 0.0f;
    private int start = 0;
    private int duration = 0;
    private transient ElementoAnimationPropriedade elementoAnimationPropriedade;
    private transient ElementoAnimationTipo elementoAnimationTipo;
    private String elementoAnimationPropriedadeStr = "";
    private String elementoAnimationTipoStr = "";
    private transient ValueAnimator valueAnimator;

    public ElementoAnimation(float from, float to, int start, int duration, ElementoAnimationPropriedade elementoAnimationPropriedade, ElementoAnimationTipo elementoAnimationTipo, ValueAnimator valueAnimator) {

        this.from = from;
        this.to = to;
        this.start = start;
        this.duration = duration;
        this.elementoAnimationPropriedade = elementoAnimationPropriedade;
        this.elementoAnimationTipo = elementoAnimationTipo;
        this.valueAnimator = valueAnimator;
        // getSimpleName records the runtime subclass name, so both the property and type arguments
        // must be non-null or this constructor throws NullPointerException.
        this.elementoAnimationPropriedadeStr = elementoAnimationPropriedade.getClass().getSimpleName();
        this.elementoAnimationTipoStr = elementoAnimationTipo.getClass().getSimpleName();
    }

    public double getFrom() {

        return from;
    }

    public double getTo() {

        return to;
    }

    public int getStart() {

        return start;
    }

    public int getDuration() {

        return duration;
    }

    /**
     * Time at which the animation ends; for example, start 500 with duration 1000 gives 1500.
     */
    public int getTotalDuration() {

        return start + duration;
    }

    public ElementoAnimationPropriedade getElementoAnimationPropriedade() {

        return elementoAnimationPropriedade;
    }

    public ElementoAnimationTipo getElementoAnimationTipo() {

        return elementoAnimationTipo;
    }

    public ValueAnimator getValueAnimator() {

        return valueAnimator;
    }

    public void setValueAnimator(ValueAnimator valueAnimator) {

        this.valueAnimator = valueAnimator;
    }

    /**
     * Replaces only the object; elementoAnimationPropriedadeStr keeps the name recorded by the
     * constructor, and setElementoAnimationTipo behaves the same way.
     */
    public void setElementoAnimationPropriedade(ElementoAnimationPropriedade elementoAnimationPropriedade) {

        this.elementoAnimationPropriedade = elementoAnimationPropriedade;
    }

    public void setElementoAnimationTipo(ElementoAnimationTipo elementoAnimationTipo) {

        this.elementoAnimationTipo = elementoAnimationTipo;
    }

    public String getElementoAnimationPropriedadeStr() {

        return elementoAnimationPropriedadeStr;
    }

    public String getElementoAnimationTipoStr() {

        return elementoAnimationTipoStr;
    }
}
