package de.valvidex.core.data.model;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * A list of {@link IDnowVector3f}.
 *
 */

public class IDnowVectorList3f {
    private ArrayList<IDnowVector3f> list = new ArrayList<>();
    /**
     * Creates a rectangle with {@code width} x and {@code height} y
     * and z = 1.
     *
     * Coordinates format:
     * (maxX=width-1, maxY=height-1)
     *
     * Coordinate system:
     * (0,0 upper left corner)
     * -------------------------
     * |                       |
     * |                       |
     * | (0,0)    (width-1,0)  |
     * |                       |
     * |                       |
     * | (0,height-1)          |
     * -------------------------
     *
     * @param width the width of the rectangle
     * @param height the height of the rectangle
     */
    @NonNull
    public static IDnowVectorList3f createRectangle(float width, float height) {
        // Corners go clockwise from the upper left; with width 4 and height 3 they are (0,0),
        // (3,0), (3,2), (0,2).
        ArrayList<IDnowVector3f> list = new ArrayList<>();
        //add left upper vector
        list.add(new IDnowVector3f(0, 0, 1));
        //add right upper vector
        list.add(new IDnowVector3f(width -1, 0, 1));
        //add right lower vector
        list.add(new IDnowVector3f(width -1, height -1, 1));
        //add left lower vector
        list.add(new IDnowVector3f(0, height -1, 1));

        return new IDnowVectorList3f(list);
    }

    /**
     * Adds an {@link IDnowVector3f} to the list.
     * @param vector IDnowVector3f to add
     */
    public void add(IDnowVector3f vector) {
        this.list.add(vector);
    }

    /**
     * Returns the number of elements in the list.
     * @return the number of elements in the list
     */
    public int count() {
        return list.size();
    }

    /**
     * Divides all IDnowVector3f by z.
     * @return a new IDnowVectorList3f which values have been divided by z
     */
    public IDnowVectorList3f dividedByZero() {
        IDnowVectorList3f resultVectorList = new IDnowVectorList3f();
        for (IDnowVector3f value : list) {
            resultVectorList.add(value.dividedByZ());
        }
        return resultVectorList;
    }

    /**
     * Returns the IDnowVector3f at given position of the list.
     * @return IDnowVector3f at position {@code position} or null if not existing.
     */
    public IDnowVector3f getVector3f(int position) {
        // Only the upper bound is checked; a negative position throws IndexOutOfBoundsException
        // instead of returning null.
        if (position < list.size()) {
            return list.get(position);
        } else {
            return null;
        }
    }

    /**
     * Keeps the passed list itself, so createRectangle hands over ownership of its freshly built
     * list.
     */
    private IDnowVectorList3f(ArrayList<IDnowVector3f> list) {
        this.list = list;
    }

    public IDnowVectorList3f() {
    }
}
