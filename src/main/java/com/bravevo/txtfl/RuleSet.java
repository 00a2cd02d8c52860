/*
 * Serializable bag of game rules with default values: field and end zone dimensions, player and
 * down limits, clock settings, kick and conversion yard lines, and goal post layout. Each value is
 * read through a getter and replaced through a setter, with no checks between them. Yes/no rules
 * are stored as ints, each with an is-method beside the getter that turns the int into a boolean.
 */
package com.bravevo.txtfl;

import java.io.Serializable;

public class RuleSet implements Serializable
{
    private static final long serialVersionUID=2847277291289435081L;

    /**
     * Starts at -1 and changes only through setId.
     */
    private int id = -1;
    
    /**
     * Lengths such as this one, fieldWidth and endZoneLength are separate values; nothing here
     * keeps them consistent with one another.
     */
    private int fieldLength = 100; // yards
        private int fieldWidth = 53;
    private int maxPlayers = 11;
        private int maxDowns = 4;
        /**
         * The int is stored as given and isFairCatch tests for exactly 1, so a value such as 2
         * reads as false there while getFairCatch still returns 2.
         */
        private int fairCatch = 1; // 0 = false, 1 = true
        private int twoMinWarning = 1; // 0 = false, 1 = true
        private int playClock = 40;
        private int singles = 0; // 0 = false, 1 = true
        private int punts = 1; // 0 = false, 1 = true
        private int kickoffYdline = 35;
        		private int touchbackYdline = 20;
        /**
         * Two clock thresholds kept as plain ints, 120 and 300 by default; nothing here relates
         * one to the other or keeps them in order.
         */
        private int stopClock1 = 120;
        private int stopClock2 = 300;
        private int stopClockTurnover = 1; // 0 = false, 1 = true
        /**
         * The only double among the rules, so a width such as 18.5 keeps its fraction while the
         * yard-line fields stay whole numbers.
         */
        private double goalPostsWidth = 10;
        /**
         * Defaults to -1 rather than a yard line; getMissedFGYdline hands the value out unchanged.
         */
        private int missedFGYdline = -1;
        private int endZoneLength = 10;
        private int goalPostPosition = 10;
        private int patYdline = 15;

    public RuleSet()
    {
    }
    
        public int getFieldLength()
        {
                return this.fieldLength;
        }
        
        public int getFieldWidth()
        {
                return fieldWidth;
        }
    
    public int getMaxPlayers()
    {
        return maxPlayers;
    }
    
        public int getMaxDowns()
        {
                return maxDowns;
        }
        
        public int getFairCatch()
        {
                return fairCatch;
        }
        
        /**
         * True only when the stored flag equals 1; 0, a negative or any other number gives false.
         */
        public boolean isFairCatch()
        {
                return fairCatch == 1;
        }
        
        public int getTwoMinWarning()
        {
                return twoMinWarning;
        }
        
        public boolean isTwoMinWarning()
        {
                return twoMinWarning == 1;
        }
        
        public int getPlayClock()
        {
                return playClock;
        }
        
        public int getSingles()
        {
                return singles;
        }
        
        public boolean isSingles()
        {
                return singles == 1;
        }
        
        public int getPunts()
        {
                return punts;
        }

        public boolean isPunts()
        {
                return punts == 1;
        }
        
        public int getKickoffYdline()
        {
                return kickoffYdline;
        }
        
        public int getTouchbackYdline()
        {
                return touchbackYdline;
        }
        
        public int getStopClock1()
        {
                return stopClock1;
        }
        
        public int getStopClock2()
        {
                return stopClock2;
        }
        
        public int getStopClockTurnover()
        {
                return this.stopClockTurnover;
        }
        
        /**
         * Same 1-means-true test as the other is-methods, applied here to stopClockTurnover.
         */
        public boolean isStopClockTurnover()
        {
                return this.stopClockTurnover == 1;
        }
        
        public double getGoalPostsWidth()
        {
                return this.goalPostsWidth;
        }
        
        public int getMissedFGYdline()
        {
                return this.missedFGYdline;
        }
        
        public int getEndZoneLength()
        {
                return this.endZoneLength;
        }
        
        public int getGoalPostPosition()
        {
                return this.goalPostPosition;
        }
        
        public int getPatYdline()
        {
                return this.patYdline;
        }        
        
        public void setId(int id)
        {
                this.id = id;
        }   
        
        /**
         * Setters store the value as given; a zero or negative length is kept and returned by the
         * matching getter.
         */
        public void setFieldLength(int fl)
        {
                this.fieldLength = fl;
        }
        
        public void setFieldWidth(int fw)
        {
                this.fieldWidth = fw;
        }
        
        public void setMaxPlayers(int mp)
        {
                this.maxPlayers = mp;
        }
        
        public void setMaxDowns(int md)
        {
                this.maxDowns = md;
        }        
        
        /**
         * Accepts any int; pass 0 or 1 so that the isFairCatch comparison behaves as the flag
         * comment describes.
         */
        public void setFairCatch(int fc)
        {
                this.fairCatch = fc;
        }
        
        public void setTwoMinWarning(int twoMinWarning)
        {
                this.twoMinWarning = twoMinWarning;
        }
        
        public void setPlayClock(int playClock)
        {
                this.playClock = playClock;
        }
        
        public void setSingles(int singles)
        {
                this.singles = singles;
        }
        
        public void setPunts(int punts)
        {
                this.punts = punts;
        }
        
        public void setKickoffYdline(int kp)
        {
                this.kickoffYdline = kp;
        }        

        public void setTouchbackYdline(int touchbackYdline)
        {
                this.touchbackYdline = touchbackYdline;
        }
        
        public void setStopClock1(int sc1)
        {
                this.stopClock1 = sc1;
        }
        
        public void setStopClock2(int sc2)
        {
                this.stopClock2 = sc2;
        }
        
        public void setStopClockTurnover(int sct)
        {
                this.stopClockTurnover = sct;
        }
        
        /**
         * Takes a double to match the field, unlike the int setters around it.
         */
        public void setGoalPostsWidth(double gpw)
        {
                this.goalPostsWidth = gpw;
        }
        
        public void setMissedFGYdline(int mfgY)
        {
                this.missedFGYdline = mfgY;
        }
        
        public void setEndZoneLength(int ezl)
        {
                this.endZoneLength = ezl;
        }
        
        public void setGoalPostPosition(int gpp)
        {
                this.goalPostPosition = gpp;
        }        
        
        public void setPatYdline(int patYdline)
        {
                this.patYdline = patYdline;
        }        
}
