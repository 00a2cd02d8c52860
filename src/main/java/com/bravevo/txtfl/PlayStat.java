/*
 * Records the outcome of one play: its type, the receiving player with the distance credited to
 * them, the defending player, and whether the play went out of bounds. The four-argument
 * constructor sets everything except oob, which starts false until setOob is called.
 */
package com.bravevo.txtfl;

import java.io.Serializable;

public class PlayStat implements Serializable, Cloneable
{
	private static final long serialVersionUID = -1781702331114143208L;
	
	private String playType = null;
	private Player recipient = null;
	private int recipientDist = 0;
	private Player defender = null;
	private boolean oob = false;
	
	public PlayStat() {}
	
	public PlayStat(String playType, Player recipient, int recipientDist, Player defender)
	{
		setPlayType(playType);
		setRecipient(recipient);
		setRecipientDist(recipientDist);
		setDefender(defender);
	}

	/**
	 * A shallow copy: the copy and the original share the same recipient and defender Player
	 * objects.
	 */
	@Override
	public Object clone()
	{
		try
		{
			return super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}

	public void setPlayType(String playType)
	{
		this.playType = playType;
	}

	public void setRecipient(Player recipient)
	{
		this.recipient = recipient;
	}

	public void setRecipientDist(int recipientDist)
	{
		this.recipientDist = recipientDist;
	}

	public void setDefender(Player defender)
	{
		this.defender = defender;
	}
	
	public void setOob(boolean oob)
	{
		this.oob = oob;
	}

	public String getPlayType()
	{
		return playType;
	}

	public Player getRecipient()
	{
		return recipient;
	}

	public int getRecipientDist()
	{
		return recipientDist;
	}

	public Player getDefender()
	{
		return defender;
	}

	public boolean isOob()
	{
		return oob;
	}

}
