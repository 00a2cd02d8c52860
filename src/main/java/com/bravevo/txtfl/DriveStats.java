package com.bravevo.txtfl;

import java.util.ArrayList;

/** Storage for statistics about a drive. */
public class DriveStats
{
    // Start, yards to go, quarter and downs of a drive; as a PlayerSeasons row, the player's
    // ID and seasons played (Year).
    private int startYard = -1, playerID = -1, distanceToGo = -1, year = -1,
        quarter = -1, downs = -1;

    // Injuries of a PlayerSeasons row.
    private int injuries = 0;

    // Additional yards for the drive.
    private int extraYards = 0;

    // The rest of a PlayerSeasons row.
    private int id = -1, seasonID = -1, pay = 0, health = 0, status = 0;

    /** Total injuries of all the given PlayerSeasons rows */
    public static int sumInjuries(ArrayList<DriveStats> seasons)
    {
     // An empty list sums to 0. injuries starts at 0, unlike the other fields, which start at -1
     // to mean not yet set.
     int total = 0;
     for(DriveStats season : seasons)
         total += season.getInjuries();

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

    public int getPlayerID()
    {
        return playerID;
    }

    public void setPlayerID(int playerID)
    {
        this.playerID = playerID;
    }

    public void setDistanceToGo(int distanceToGo)
    {
        this.distanceToGo = distanceToGo;
    }

    public int getYear()
    {
        return year;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    public void setQuarter(int quarter)
    {
        this.quarter = quarter;
    }

    public void setDowns(int downs)
    {
        this.downs = downs;
    }

    public int getInjuries()
    {
        return injuries;
    }

    public void setInjuries(int injuries)
    {
        this.injuries = injuries;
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
