package de.valvidex.core.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Class representing an data option.
 */
public class IDnowDataOption implements Parcelable {

    private int position;
    private String value;
    private String label;

    /**
     * Creates a new IDnowDataOption.
     *
     * @param position the position of the option
     * @param label    the label of the option
     * @param value    the value of the option
     */
    public IDnowDataOption(int position, String label, String value) {
        this.value = value;
        this.position = position;
        this.label = label;
    }

    /**
     * Creates a new IDnowDataOption.
     *
     * @param label the label of the option
     * @param value the value of the option
     */
    public IDnowDataOption(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Creates a new IDnowDataOption.
     *
     * @param position the position of the option
     * @param label    the label of the option
     */
    public IDnowDataOption(int position, String label) {
        this.position = position;
        this.label = label;
    }

    /**
     * Returns the label of the option.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the position of the option.
     *
     * @return the position of the option.
     */
    public int getPosition() {
        return position;
    }

    /**
     * Returns the value of the option.
     *
     * @return the value of the option
     */
    public String getValue() {
        return value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order value, position, label must match the read order in the parcel
        // constructor; reordering one side alone swaps fields on unparcel.
        dest.writeString(value);
        dest.writeInt(position);
        dest.writeString(label);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    private IDnowDataOption(Parcel in) {
        this.value = in.readString();
        this.position = in.readInt();
        this.label = in.readString();
    }

    public static final Creator<IDnowDataOption> CREATOR = new Creator<IDnowDataOption>() {
        @Override
        public IDnowDataOption createFromParcel(Parcel source) {
            return new IDnowDataOption(source);
        }

        @Override
        public IDnowDataOption[] newArray(int size) {
            return new IDnowDataOption[size];
        }
    };

    /**
     * Omits value, so two options differing only in value print the same.
     */
    @Override
    public String toString() {
        return "IDnowDataOption{" +
                "position=" + position +
                ", label='" + label + '\'' +
                '}';
    }
}
