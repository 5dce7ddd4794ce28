package com.tordafen.storymaker;

/**
 * The base class has neutral defaults: animate does nothing, and the FFmpeg helpers return the
 * plain value or an empty string.
 */
public class ElementoAnimationPropriedade {

    public void animate(Elemento elemento, float valor) {

    }

    public String getValorFFMpeg( double valor ) {

        return valor + "";
    }

    /**
     * The int is widened to double, so string concatenation gives "500.0" for 500.
     */
    public double getTimeFFMpeg(int tempo) {

        return tempo;
    }

    public String getReplace() {

        return "";
    }

    public String getVarTimeFFMpeg() {

        return "";
    }

    public String getReplaceAnimation() {

        return "%animation%";
    }

    // template responsável por definir os fatores de controle da animação
    // %from% ==> valor de início da função
    // %to% ==> valor de término da função
    // %start% ==> início da animação
    // %duration% ==> duração total da função
    // %t% ==> tempo no vídeo
    // %aux% ==> parâmetros auxiliares decorrentes de cálculos extras
    public String getFunctionFFMpeg() {

        return "%animation%";
    }

    public String getVarAuxFFMpeg( double from, double to ) { // a variável aux vai decorrer sempre do from e to para fazer as devidas adaptações

        return "";
    }

    // faz a troca padrão dos valores pra gravar certinho
    public String replaceAnimation( String animation, double from, double to, int aniStart, int duration ) {

        // replaceAll reads each placeholder as a regex and each replacement as a pattern, so a
        // value with $ or \ would be interpreted. With the defaults, %t% and %aux% become empty.
        return animation
                .replaceAll("%t%", getVarTimeFFMpeg())
                .replaceAll("%from%", getValorFFMpeg(from) + "")
                .replaceAll("%to%", getValorFFMpeg(to) + "")
                .replaceAll("%start%", getTimeFFMpeg(aniStart) + "")
                .replaceAll("%duration%", getTimeFFMpeg(duration) + "")
                .replaceAll("%aux%", getVarAuxFFMpeg(from,to) + "");
    }

    public String replaceFinishAnimation( int aniStart, double value ) {

        // The result is an FFmpeg expression that gives value before aniStart and stored variable
        // 0 after it. With a time variable t, aniStart 2 and value 1.0, it gives
        // "if(lt(t,2.0),1.0,ld(0))".
        return "if(lt(" + getVarTimeFFMpeg() + "," + getTimeFFMpeg(aniStart) + ")," + getValorFFMpeg(value) + ",ld(0))";
    }
}
