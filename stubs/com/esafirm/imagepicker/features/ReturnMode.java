// Stand-in for esafirm ImagePicker's ReturnMode (com.esafirm.imagepicker.features).
package com.esafirm.imagepicker.features;

public enum ReturnMode {
    /** Return as soon as an item is picked in the gallery. */
    GALLERY_ONLY
}
