/*
 * Pairs one physical segment with the resolution it is stored at; both are fixed at construction
 * and returned as given.
 */
package core;

import com.quatetix.mscope.imaging.slides.physical.PhysicalSegment;

public class LayerSegment {
    private final PhysicalSegment physicalSegment;
    private final Resolution resolution;

    public LayerSegment(PhysicalSegment physicalSegment, Resolution resolution) {
        this.physicalSegment = physicalSegment;
        this.resolution = resolution;
    }

    public PhysicalSegment getPhysicalSegment() {
        return physicalSegment;
    }

    public Resolution getResolution() {
        return resolution;
    }
}
