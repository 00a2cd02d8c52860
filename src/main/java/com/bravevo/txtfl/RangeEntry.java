package com.bravevo.txtfl;

/** A labeled numeric range */
public class RangeEntry
{
    public String label = "";
    public double minimum = 0.0;
    public double maximum = 0.0;

    public RangeEntry(String label, String[] tokens)
    {
     this.label = label;

     // Convert numeric text to a number (or skip if fewer than two
     // tokens are given).
     if(tokens.length >= 2)
     {
         // Extra tokens are ignored, and non-numeric text throws NumberFormatException. With fewer
         // than two tokens both bounds stay 0.0.
         minimum = Double.parseDouble(tokens[0]);
         maximum = Double.parseDouble(tokens[1]);
     }
    }
}
