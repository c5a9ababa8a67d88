/*
 * Marks a section header in a list: the constructor fixes type to SECTION and stores the header
 * text, which toString returns.
 */
package com.gartefen.api.model;

import com.gartefen.api.response.RSResponseBase;

public class RSSection extends RSResponseBase
{
    public final static int ITEM    = 0;
    public final static int SECTION = 1;

    public final int type;
    public final String text;
    /**
     * Both positions default to 0 and are left for callers to set.
     */
    public int sectionPosition;
    public int listPosition;


    /**
     * Constructor for sections
     */
    public RSSection(String text)
    {
        this.type = SECTION;
        this.text = text;
    }

    @Override
    public String toString()
    {
        return text;
    }
}
