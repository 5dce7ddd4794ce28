package com.tordafen.storymaker;

import java.io.File;

/**
 * An archive entry to write from a file: the entry's name and the file that gives its bytes.
 */
public class FileName {

    private String name;
    private File file;

    public FileName(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public String getName() {
        return name;
    }

    public File getFile() {
        return file;
    }
}
