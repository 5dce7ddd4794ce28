/*
 * Pairs a template File with an int drawable id, both set once in the constructor and read through
 * getters.
 */
package com.tordafen.storymaker;

import java.io.File;

public class DadosTemplate {

    private File file;
    private int idDrawable;

    public DadosTemplate(File file, int idDrawable) {
        this.file = file;
        this.idDrawable = idDrawable;
    }

    public File getFile() {
        return file;
    }

    public int getIdDrawable() {
        return idDrawable;
    }
}
