package com.bravevo.txtfl;

import java.io.Serializable;

/*
 * A class representing details of text styling.
 */
public class Styling implements Serializable {

    /**
     * Must match on both endpoints for a Styling inside a State to deserialise.
     */
    private static final long serialVersionUID = -5674127691695659131L;

    private int style = -1;
    private int color = -1;
    private int start = -1;
    private int end = -1;
    private int flags = -1;
    private float size = 0.0f;

    /**
     * Creates a styling.
     * @param style The fontstyle to use.
     * @param color The color of the style to use.
     * @param start The start position.
     * @param end The end position.
     * @param size The size to use.
     */
    public Styling(int style, int color, int start, int end, float size) {
        // State passes the span's index here as style and its flags as color.
        this.style = style;
        this.color = color;
        // Start and end are offsets into State's results text. appendResults has already shifted
        // them past the earlier text.
        this.start = start;
        this.end = end;
        this.size = size;
    }

    /**
     * Returns the fontstyle of this stylize instance.
     * @return Returns the fontstyle of this stylize instance.
     */
    public int getStyle() {
        return this.style;
    }

    /**
     * Returns the color of this stylize instance.
     * @return Returns the color of this stylize instance.
     */
    public int getColor() {
        return this.color;
    }

    /**
     * Returns the start position of this stylize instance.
     * @return Returns the start position of this stylize instance.
     */
    public int getStart() {
        return this.start;
    }

    /**
     * Returns the end position of this stylize instance.
     * @return Returns the end position of this stylize instance.
     */
    public int getEnd() {
        return this.end;
    }

    /**
     * Returns the size of this stylize instance.
     * @return Returns the size of this stylize instance.
     */
    public float getSize() {
        return this.size;
    }
}
