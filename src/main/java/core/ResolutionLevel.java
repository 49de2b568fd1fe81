package core;

/**
 * Level 0 is the full resolution; level i halves the size i times.
 */
public class ResolutionLevel {
    private final int index;

    public ResolutionLevel(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
