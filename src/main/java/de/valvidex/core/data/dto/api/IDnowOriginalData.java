package de.valvidex.core.data.dto.api;

import com.google.gson.annotations.SerializedName;

/**
 * The person data of an earlier identification, which the signing flow asks the user to confirm.
 */
public class IDnowOriginalData {

    /**
     * Gson sets these fields from the JSON keys. A name is null when its key is absent.
     */
    @SerializedName("firstName")
    private String firstName;

    @SerializedName("lastName")
    private String lastName;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
