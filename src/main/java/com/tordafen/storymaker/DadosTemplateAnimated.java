/*
 * Pairs a template File with the pago string; the constructor overwrites the field's default, so
 * passing null stores null.
 */
package com.tordafen.storymaker;

import java.io.File;

public class DadosTemplateAnimated {

    private File file;
    private String pago = "";

    public DadosTemplateAnimated(File file, String pago) {
        this.file = file;
        this.pago = pago;
    }

    public File getFile() {
        return file;
    }

    public String getPago() {
        return pago;
    }
}
