package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The four corners of a document in an image, in the order top-left, top-right, bottom-left,
 * bottom-right, each as an (x, y) pair.
 */
public class Corners {

    @JsonProperty("topLeftX")
    private final float topLeftX;
    @JsonProperty("topLeftY")
    private final float topLeftY;
    @JsonProperty("topRightX")
    private final float topRightX;
    @JsonProperty("topRightY")
    private final float topRightY;
    @JsonProperty("bottomLeftX")
    private final float bottomLeftX;
    @JsonProperty("bottomLeftY")
    private final float bottomLeftY;
    @JsonProperty("bottomRightX")
    private final float bottomRightX;
    @JsonProperty("bottomRightY")
    private final float bottomRightY;

    /**
     * Jackson builds instances through this constructor because every field is final. Each
     * parameter name must match its field's key. These keys are camelCase, unlike the snake_case
     * "image_id" used by the request payloads.
     */
    @JsonCreator
    public Corners(@JsonProperty("topLeftX") float topLeftX, @JsonProperty("topLeftY") float topLeftY,
                   @JsonProperty("topRightX") float topRightX, @JsonProperty("topRightY") float topRightY,
                   @JsonProperty("bottomLeftX") float bottomLeftX, @JsonProperty("bottomLeftY") float bottomLeftY,
                   @JsonProperty("bottomRightX") float bottomRightX, @JsonProperty("bottomRightY") float bottomRightY) {
        this.topLeftX = topLeftX;
        this.topLeftY = topLeftY;
        this.topRightX = topRightX;
        this.topRightY = topRightY;
        this.bottomLeftX = bottomLeftX;
        this.bottomLeftY = bottomLeftY;
        this.bottomRightX = bottomRightX;
        this.bottomRightY = bottomRightY;
    }

    public float getTopLeftX() {
        return topLeftX;
    }

    public float getTopLeftY() {
        return topLeftY;
    }

    public float getTopRightX() {
        return topRightX;
    }

    public float getTopRightY() {
        return topRightY;
    }

    public float getBottomLeftX() {
        return bottomLeftX;
    }

    public float getBottomLeftY() {
        return bottomLeftY;
    }

    public float getBottomRightX() {
        return bottomRightX;
    }

    public float getBottomRightY() {
        return bottomRightY;
    }

    @Override
    public String toString() {
        // Prints the pairs in the class's corner order, e.g. Corners{(0.0,0.0), (1.0,0.0),
        // (0.0,1.0), (1.0,1.0)}.
        return "Corners{(" + topLeftX + "," + topLeftY + "), (" + topRightX + "," + topRightY + "), ("
                + bottomLeftX + "," + bottomLeftY + "), (" + bottomRightX + "," + bottomRightY + ")}";
    }
}
