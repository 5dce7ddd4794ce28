/*
 * Defines, as nested classes, the properties of an Elemento that can be animated and the easing
 * curves that move them. Each property class (ElementoAnimationPropriedade) has two sides: animate
 * pushes a value into the live element, and the FFMpeg methods return filter text, a value
 * expression, a time variable and the placeholder that the expression fills. Each curve class
 * (ElementoAnimationTipo) gives getInterpolation for in-app progress and getAnimation, an FFmpeg
 * expression template whose %...% placeholders must be substituted before use. The Java and FFmpeg
 * forms of each curve compute the same formula, so a change to one needs the same change in the
 * other.
 */
package com.tordafen.storymaker;

//Efeitos de animacao
public class ElementoAnimations {

    /**
     * Moves the element horizontally, with values given as percentages of the main video width W
     * and timed against the frame number n.
     */
    public static class OverlayX extends ElementoAnimationPropriedade {
        public void animate(Elemento elemento, float value)
        {
            elemento.posXAnimation(value);
        }

        /**
         * Builds expression text, not a number: valor 50 gives "(50.0*(W/100.0))", which is half
         * of the main video width as the overlay filter sees it.
         */
        public String getValorFFMpeg(double valor)
        {
            return "(" + valor + "*(W/100.0))";
        }

        public String getReplace()
        {
            return "%overlay_x%";
        }

        public double getTimeFFMpeg(int tempo)
        {
            // 6/100.0 is a double division; written as 6/100 it would be integer 0 and every time
            // would collapse to zero. For example, tempo 50 gives 3.0.
            return tempo * (6/100.0);
        }

        public String getVarTimeFFMpeg()
        {
            return "n";
        }
    }

    /**
     * Vertical counterpart of OverlayX, which scales percentages by H, the main video height.
     */
    public static class OverlayY extends ElementoAnimationPropriedade {
        public void animate(Elemento elemento, float value)
        {
            elemento.posYAnimation(value);
        }

        public String getValorFFMpeg(double valor)
        {
            return "(" + valor + "*(H/100.0))";
        }

        public String getReplace()
        {
            return "%overlay_y%";
        }

        public double getTimeFFMpeg(int tempo)
        {
            return tempo * (6/100.0);
        }

        public String getVarTimeFFMpeg()
        {
            return "n";
        }
    }

    /**
     * Drives FFmpeg's fade filter instead of a per-frame expression, so it does not override
     * getValorFFMpeg and its time unit differs from the other properties.
     */
    public static class Fade extends ElementoAnimationPropriedade
    {
        public void animate(Elemento elemento, float value)
        {
            elemento.fadeAnimation(value);
        }

        public String getReplace()
        {
            return "%fade%";
        }

        public double getTimeFFMpeg(int tempo)
        {
            // The fade filter takes seconds directly, so tempo 1500 gives 1.5. No time variable is
            // needed.
            return tempo / 1000.0;
        }

        public String getVarTimeFFMpeg()
        {
            return "";
        }

        /**
         * Chooses the %aux% direction for AnimationFade's fade=%aux%: fim 1 after inicio 0 gives
         * "in", while equal or falling values give "out".
         */
        public String getVarAuxFFMpeg(double inicio, double fim)
        {
            return (fim > inicio)?"in":"out";
        }

        public String replaceFinishAnimation(int aniStart, double value)
        {
            return "";
        }
    }

    public static class Zoom extends ElementoAnimationPropriedade {
        public void animate(Elemento elemento, float value)
        {
            elemento.zoomAnimation(value);
        }

        /**
         * Maps valor to a zoompan factor that starts at 5: valor 0 gives "5.0" and valor 20 gives
         * "6.0". Because the x and y expressions divide the input size by zoom, 5.0 on the
         * five-times padded canvas gives a centered window the size of the original frame.
         */
        public String getValorFFMpeg(double valor)
        {
            return (valor / 20.0) + 5 + "";
        }

        /**
         * Pads the overlay to five times its size with transparent black before zoompan, then s=
         * brings the output back to %width%x%height% at 60 fps, with d=%total_duration% output
         * frames.
         */
        public String getFunctionFFMpeg()
        {
            return "[overlay%position%]pad=%width%*5:%height%*5:%width%*5:%height%*5:color=black@0.0," +
                   "zoompan='%animation%':" +
                   "x='iw/2-iw/zoom/2':" +
                   "y='ih/2-ih/zoom/2':s=%width%x%height%:d=%total_duration%:fps=60[overlay%position%];";
        }

        public String getReplace()
        {
            return "%zoom%";
        }

        public double getTimeFFMpeg(int tempo)
        {
            return tempo * (6/100.0);
        }

        /**
         * zoompan numbers its output frames as on, so zoom timing is written against that counter
         * rather than n.
         */
        public String getVarTimeFFMpeg()
        {
            return "on";
        }
    }

    /**
     * Shared chain for OverlayBoxX and OverlayBoxY: the element is laid on a transparent canvas of
     * its own size, padded to three times that size, then cropped back to %width%x%height% at an
     * offset of width or height minus the animated value.
     */
    public static class OverlayBox extends ElementoAnimationPropriedade {
        public String getFunctionFFMpeg()
        {
           // The 60 fps color source sets the rate that n counts at. Both axis placeholders appear
           // in this text, so each must be replaced even when only one axis animates.
           return "color=s=%width%x%height%:c=black@0.0:rate=60[overlay_box%position%];" +
              "[overlay_box%position%][overlay%position%]overlay=0:0[overlay_box%position%];" +
              "[overlay_box%position%]pad=%width%*3:%height%*3:%width%*3:%height%*3:color=black@0.0,"+
                   "crop=%width%:%height%:'%width%-%animation_overlay_box_x%':'%height%-%animation_overlay_box_y%'" +
                   "[overlay%position%];";
        }

        public String getReplace()
        {
            return "%overlay_box%";
        }

        public double getTimeFFMpeg(int tempo)
        {
            return tempo * (6/100.0);
        }

        public String getVarTimeFFMpeg()
        {
            return "n";
        }
    }

    public static class OverlayBoxX extends OverlayBox {
        public void animate(Elemento elemento, float value)
        {
            elemento.overlayBoxX(value);
        }

        /**
         * Uses a percentage of the element's own %width%, not the main video: valor 10 gives
         * "(10.0*(%width%/100))", and %width% still has to be substituted afterwards.
         */
        public String getValorFFMpeg(double valor)
        {
            return "(" + valor + "*(%width%/100))";
        }

        /**
         * Names the crop-offset placeholder in OverlayBox's chain that this axis's value
         * expression fills.
         */
        public String getReplaceAnimation()
        {
            return "%animation_overlay_box_x%";
        }
    }

    /**
     * Vertical axis of OverlayBox, scaled by %height%.
     */
    public static class OverlayBoxY extends OverlayBox {
        public void animate(Elemento elemento, float value)
        {
            elemento.overlayBoxY(value);
        }

        public String getValorFFMpeg(double valor)
        {
            return "(" + valor + "*(%height%/100.0))";
        }

        public String getReplaceAnimation()
        {
            return "%animation_overlay_box_y%";
        }
    }

    /**
     * Unlike OverlayBox, this keeps the element still and moves a window of visibility. An opaque
     * canvas is padded with transparency and cropped at the animated offset, and its alpha becomes
     * the element's alpha, so only the part under the window shows.
     */
    public static class OverlayCrop extends ElementoAnimationPropriedade {
        /**
         * alphaextract turns the cropped canvas's alpha into a gray mask, 255 where the black
         * canvas lies and 0 in the padding. alphamerge then uses that mask as the element's alpha
         * channel.
         */
        public String getFunctionFFMpeg()
        {
           //faz a contagem dos fpss
           return "color=s=%width%x%height%:c=black@0.0:rate=60[overlay_crop_rate_crop%position%];"+
               //prapara o fundo transparente com o valor da animacao de crop
               "[overlay_crop_rate_crop%position%][overlay%position%]overlay=0:0[overlay%position%];"+
               //prepara a imagem expandida para o crop
               "color=s=%width%x%height%:c=black,pad=%width%*3:%height%*3:%width%*3:%height%*3:color=black@0.0,"+
               //prepara o crop da imagem
               "crop=%width%:%height%:'%width%-%animation_crop_x%':'%height%-%animation_crop_y%',"+
               //prepara a mascara
               "format=rgba,alphaextract[overlay_crop_mask%position%];"+
               //aplica o crop via mask
               "[overlay%position%][overlay_crop_mask%position%]alphamerge[overlay%position%];";
        }

        public String getReplace()
        {
            return "%crop_overlay%";
        }

        public double getTimeFFMpeg(int tempo)
        {
            return tempo * (6/100.0);
        }

        public String getVarTimeFFMpeg()
        {
            return "n";
        }
    }

    public static class OverlayCropX extends OverlayCrop {
        public void animate(Elemento elemento, float value)
        {
            elemento.overlayCropX(value);
        }

        /**
         * valor 30 gives "(30.0*(%width%/100))", a shift of 30 percent of the element's width.
         */
        public String getValorFFMpeg(double value)
        {
            return "(" + value + "*(%width%/100))";
        }

        public String getReplaceAnimation()
        {
            return "%animation_crop_x%";
        }
    }

    public static class OverlayCropY extends OverlayCrop {
        public void animate(Elemento elemento, float value)
        {
            elemento.overlayCropY(value);
        }

        public String getValorFFMpeg(double value)
        {
            return "(" + value + "*(%height%/100.0))";
        }

        /**
         * Placeholder in OverlayCrop's crop= offset that this value fills.
         */
        public String getReplaceAnimation()
        {
            return "%animation_crop_y%";
        }
    }





    /**
     * Plain linear progress. Its template is the pattern the other curves follow: inside [start,
     * start+duration] it stores from plus (to minus from) times the curve in FFmpeg variable 0.
     * Outside that span it falls through to %replace%, so another segment can be nested there.
     */
    public static class Linear extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            return t;
        }

        public String getAnimation()
        {
            // Example: from 0, to 50, start 10 and duration 20 at t 20 give 0 + 50*0.5 = 25.
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*((%t%-%start%)/%duration%))),%replace%)";
        }
    }

    public static class QuinticEaseIn extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            return t * t * t * t * t;
        }

        public String getAnimation()
        {
            // st(1, ...) stores the normalized progress and also returns it, so it and the four
            // ld(1) reads raise progress to the fifth power: t 0.5 gives 0.03125.
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*(st(1,(%t%-%start%)/%duration%)*ld(1)*ld(1)*ld(1)*ld(1)))),%replace%)";
        }
    }

    public static class QuinticEaseOut extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            // For t in [0,1], this shifts t into [-1,0] so the curve ends flat: t 0.5 gives
            // (-0.5)^5 + 1 = 0.96875.
            t -= 1.0;
            return t * t * t * t * t + 1.0f;
        }

        public String getAnimation()
        {
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*(st(1,((%t%-%start%)/%duration%)-1)*ld(1)*ld(1)*ld(1)*ld(1)+1))),%replace%)";
        }
    }

    public static class QuadraticEaseIn extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            return t * t;
        }

        public String getAnimation()
        {
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*(st(1,(%t%-%start%)/%duration%)*ld(1)))),%replace%)";
        }
    }

    public static class CircularEaseIn extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            // Quarter circle: t 0.6 gives 1 - sqrt(0.64) = 0.2.
            return 1.0f - (float)Math.sqrt(1.0f - t * t);
        }

        public String getAnimation()
        {
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*(1-sqrt(1-(st(1,(%t%-%start%)/%duration%)*ld(1)))))),%replace%)";
        }
    }

    public static class QuadraticEaseOut extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            // Expands to 2t - t^2: t 0.5 gives 0.75, and t 1 gives exactly 1.
            return -(t * ( t - 2 ));
        }

        public String getAnimation()
        {
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*(-(st(1,(%t%-%start%)/%duration%)*(ld(1)-2))))),%replace%)";
        }
    }

    public static class QuadraticEaseInOut extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            // Both halves give 0.5 at t 0.5, so the curve has no jump. t 0.25 gives 0.125 and t
            // 0.75 gives 0.875.
            if(t < 0.5)
            {
                return 2 * t * t;
            }
            else
            {
                return -2 * t * t + 4 * t - 1;
            }
        }

        public String getAnimation()
        {
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*(if(lt(st(1,(%t%-%start%)/%duration%),0.5),2*ld(1)*ld(1),(-2*ld(1)*ld(1))+(4*ld(1))-1)))),%replace%)";
        }
    }


    public static class CircularEaseOut extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            // Equals sqrt(1 - (t-1)^2): t 0.6 gives sqrt(0.84), about 0.917.
            return (float)Math.sqrt((2-t)*t);
        }

        public String getAnimation()
        {
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*(sqrt(((2-st(1,(%t%-%start%)/%duration%)))*(ld(1)))))),%replace%)";
        }
    }

    public static class ExponentialEaseIn extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            // 2^(10(t-1)) is about 0.000977 at t 0, so t 0 is returned as is to start exactly at
            // the first value. The FFmpeg template makes the same eq() check.
            return (t == 0.0) ? t : (float)Math.pow(2, 10 * (t - 1));
        }

        public String getAnimation()
        {
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*(if(eq(st(1,(%t%-%start%)/%duration%),0),ld(1),pow(2,10*(ld(1)-1)))))),%replace%)";
        }
    }

    public static class ExponentialEaseOut extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            // 1 - 2^(-10t) reaches only about 0.999 at t 1, so t 1 is returned directly to land
            // exactly on the end value.
            return (t == 1.0) ? t : 1.0f - (float)Math.pow(2, -10 * t);
        }

        public String getAnimation()
        {
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*(if(eq(st(1,(%t%-%start%)/%duration%),1),ld(1),1-pow(2,-10*ld(1)))))),%replace%)";
        }
    }

    public static class BounceEaseOut extends ElementoAnimationTipo
    {
        /**
         * Four parabolic arcs split at 4/11, 8/11 (the 0.727... literal) and 0.9. Each arc equals
         * 1 at its left end, so the bounces touch the target: t 4/11 gives 1 in both the first and
         * second formulas. The last arc also gives 1 at t 1.
         */
        public float getInterpolation(float t)
        {
            //se for a primeira parte
            if(t < ( 4.0f / 11.0f ))
            {
                return 121.0f * t * t / 16.0f;
            }

            else if(t < 0.7272727272727273)
            {
                return 363.0f / 40.0f * t * t - 99.0f / 10.0f * t + 17.0f / 5.0f;
            }

            else if(t < 0.9)
            {
                return 4356.0f / 361.0f * t * t - 35442.0f / 1805.0f * t + 16061.0f / 1805.0f;
            }

            else
            {
                return 54.0f / 5.0f * t * t - 513.0f / 25.0f * t + 268.0f / 25.0f;
            }
        }

        public String getAnimation()
        {
            // Here the Java branch limits are written as the fractions 4/11, 8/11 and 9/10. Keep
            // both sets in step when changing a bounce.
            return "if(between(%t%,%start%,%start%+%duration%),st(0,%from%+((%to%-%from%)*(if(lt(st(1,(%t%-%start%)/%duration%),4/11),(121*ld(1)*ld(1))/16,"+
                "if(lt(ld(1),8/11),(363/40*ld(1)*ld(1))-(99/10*ld(1))+17/5,"+
                "if(lt(ld(1),9/10),(4356/361*ld(1)*ld(1))-(35442/1805*ld(1))+16061/1805,(54/5*ld(1)*ld(1))-(513/25*ld(1))+268/25)))))),%replace%)";
        }
    }

    /**
     * Emits a whole fade filter step rather than an expression. %aux% takes Fade's in/out choice,
     * alpha=1 fades only transparency, and %replace% follows the semicolon so further filter steps
     * chain after it.
     */
    public static class AnimationFade extends ElementoAnimationTipo
    {
        public float getInterpolation(float t)
        {
            return t;
        }

        public String getAnimation()
        {
            return "[overlay%position%]fade=%aux%:st=%start%:d=%duration%:alpha=1[overlay%position%];%replace%";
        }
    }
}
