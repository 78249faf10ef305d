/*
 * Pairs a classification label with its probability; Jackson uses the two-argument creator, and a
 * second constructor assembles the label from parts.
 */
package de.valvidex.ai.websocket;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Holds a document classification and its probability.
 */
public class ClassificationResult {
    static final String FIELD_CLASSIFICATION = "classification";
    static final String FIELD_PROBABILITY = "probability";
    @JsonProperty(FIELD_CLASSIFICATION)
    private String classification;
    @JsonProperty(FIELD_PROBABILITY)
    private double probability;

    /**
     * Both values are taken as given; the probability is not checked against any range.
     */
    @JsonCreator
    public ClassificationResult(@JsonProperty(FIELD_CLASSIFICATION) String classification, @JsonProperty(FIELD_PROBABILITY) double probability) {
        this.classification = classification;
        this.probability = probability;
    }

    public String getClassification() {
        return classification;
    }

    public double getProbability() {
        return probability;
    }

    @Override
    public String toString() {
        return "{" +
                "classification=" + classification +
                ", probability=" + probability +
                '}';
    }

    // Builds the classification from five parts joined by commas.
    public ClassificationResult(String first, String second, String third, String fourth, String fifth, double probability) {
        // Example: parts A, B, C, D, E with 0.9 give the label "A,B,C,D,E" and probability 0.9; a
        // null part appears as the text null.
        classification = first + "," + second + "," + third + "," + fourth + "," + fifth;
        this.probability = probability;
    }
}
