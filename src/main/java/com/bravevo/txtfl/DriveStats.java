package com.bravevo.txtfl;

import java.util.ArrayList;

/** Storage for statistics about a drive. */
public class DriveStats
{
    // Yards / downs / yards to go / starting and ending yard lines for
    // this drive.
    private int startYard = -1, endYard = -1, distanceToGo = -1, yards = -1,
        quarter = -1, downs = -1;

    // Number of yards gained on a play.
    private int playYards = 0;

    // Additional yards for the drive.
    private int extraYards = 0;

    // Used as a PlayerSeasons row, endYard holds the player ID, yards the seasons played (Year)
    // and playYards the injuries; these hold the rest of the row.
    private int id = -1, seasonID = -1, pay = 0, health = 0, status = 0;

    /** Total play yards of all the given drives */
    public static int sumPlayYards(ArrayList<DriveStats> drives)
    {
     // An empty list sums to 0. playYards starts at 0, unlike the other fields, which start at -1
     // to mean not yet set.
     int total = 0;
     for(DriveStats drive : drives)
         total += drive.getPlayYards();

     return total;
    }

    public int getStartYard()
    {
        return startYard;
    }

    public void setStartYard(int startYard)
    {
        this.startYard = startYard;
    }

    public int getEndYard()
    {
        return endYard;
    }

    public void setEndYard(int endYard)
    {
        this.endYard = endYard;
    }

    public void setDistanceToGo(int distanceToGo)
    {
        this.distanceToGo = distanceToGo;
    }

    public int getYards()
    {
        return yards;
    }

    public void setYards(int yards)
    {
        this.yards = yards;
    }

    public void setQuarter(int quarter)
    {
        this.quarter = quarter;
    }

    public void setDowns(int downs)
    {
        this.downs = downs;
    }

    public int getPlayYards()
    {
        return playYards;
    }

    public void setPlayYards(int playYards)
    {
        this.playYards = playYards;
    }

    public void setExtraYards(int extraYards)
    {
        this.extraYards = extraYards;
    }

    public int getId()
    {
        return id;
    }

    public void setId(int id)
    {
        this.id = id;
    }

    public void setSeasonID(int seasonID)
    {
        this.seasonID = seasonID;
    }

    public void setPay(int pay)
    {
        this.pay = pay;
    }

    public void setHealth(int health)
    {
        this.health = health;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }
}
