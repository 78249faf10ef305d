package de.valvidex.core.data.model;

/**
 * A mutable point on screen.
 */
public class IDnowVector2f {

    /**
     * The setters change this instance in place, so every holder of the reference sees the change.
     */
    private float x;
    private float y;

    public IDnowVector2f(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float x() {
        return x;
    }

    public float y() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }
}
