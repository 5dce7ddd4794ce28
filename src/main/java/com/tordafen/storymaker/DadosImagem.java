/*
 * Holds an image's original width and height as passed in, protected so subclasses can read them.
 */
package com.tordafen.storymaker;

public class DadosImagem {

    protected int originalWidthImage;
    protected int originalHeightImage;

    public DadosImagem(int originalWidthImage, int originalHeightImage) {

        this.originalWidthImage = originalWidthImage;
        this.originalHeightImage = originalHeightImage;
    }

}
