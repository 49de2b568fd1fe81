/*
 * Wraps the resolution level of a layer segment.
 */
package core;

public class Resolution {
    private final ResolutionLevel level;

    public Resolution(ResolutionLevel level) {
        this.level = level;
    }

    public ResolutionLevel getLevel() {
        return level;
    }
}
