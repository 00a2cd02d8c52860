/*
 * Extends PlayStat with the player who delivered the ball and the delivery distance. Both are set
 * after construction and start as null and 0, and clone casts the result of the inherited clone.
 */
package com.bravevo.txtfl;

import java.io.Serializable;

public class PrimaryPlayStat extends PlayStat implements Serializable,Cloneable
{
    private static final long serialVersionUID = -7968635737199046130L;

    private Player deliverer = null;
    private int deliveryDist = 0;

    public PrimaryPlayStat()
    {
    }

    @Override
    public Object clone()
    {
        return (PrimaryPlayStat)super.clone();
    }

    public void setDeliverer(Player p)
    {
        deliverer = p;
    }

    public void setDeliveryDist(int dist)
    {
        deliveryDist = dist;
    }

    public Player getDeliverer()
    {
        return deliverer;
    }

    public int getDeliveryDist()
    {
        return deliveryDist;
    }
}
