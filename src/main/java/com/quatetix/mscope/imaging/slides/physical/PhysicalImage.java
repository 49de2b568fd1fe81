/*
 * Identifies an image by its integer id alone.
 */
package com.quatetix.mscope.imaging.slides.physical;

public class PhysicalImage {
    private final int id;

    public PhysicalImage(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
