package com.bravevo.txtfl;

/** A labeled pair of numbers, such as a formation spot's x and y fractions */
public class RangeEntry
{
    public String label = "";
    public double x = 0.0;
    public double y = 0.0;

    public RangeEntry(String label, String[] tokens)
    {
     this.label = label;

     // Convert numeric text to a number (or skip if fewer than two
     // tokens are given).
     if(tokens.length >= 2)
     {
         // Extra tokens are ignored, and non-numeric text throws NumberFormatException. With fewer
         // than two tokens both stay 0.0.
         x = Double.parseDouble(tokens[0]);
         y = Double.parseDouble(tokens[1]);
     }
    }
}
