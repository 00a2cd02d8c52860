package com.bravevo.txtfl;

/** Information used to determine who's winning the game, how much
  * time's left, etc. */
public class GameSituation
{
    /**
     * -1 marks a field that hasn't been set, so getClock returns -1 until setClock is called.
     */
    private int quarter = -1, yardLine = -1, down = -1, toGo = -1, score = -1, clock = -1;

    public int getClock()
    {
        return clock;
    }

    public void setYardLine(int yardLine)
    {
        this.yardLine = yardLine;
    }

    public void setDown(int down)
    {
        this.down = down;
    }

    public void setToGo(int toGo)
    {
        this.toGo = toGo;
    }

    public void setScore(int score)
    {
        this.score = score;
    }

    public void setClock(int clock)
    {
        this.clock = clock;
    }
}
