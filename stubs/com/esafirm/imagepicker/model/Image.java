// Stand-in for esafirm ImagePicker's Image (com.esafirm.imagepicker.model): one picked item.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    /** The picked item's uri string (a content: or file: uri). */
    public String getPath() {
        return path;
    }
}
