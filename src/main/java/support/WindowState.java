/*
 * Mutable bean for a window's size, position and maximized flag; a new one is all zeros and not
 * maximized, and WindowStateStore fills or reads it field by field.
 */
package support;

public class WindowState {
    private int width;
    private int height;
    private int x;
    private int y;
    private boolean maximized;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public boolean isMaximized() {
        return maximized;
    }

    public void setMaximized(boolean maximized) {
        this.maximized = maximized;
    }
}
