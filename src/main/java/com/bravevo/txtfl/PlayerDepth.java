/*
 * A single depth-chart entry for a player, made of a lower-case position name and a depth rank.
 */
package com.bravevo.txtfl;

import java.io.Serializable;

public class PlayerDepth implements Serializable
{

	private static final long serialVersionUID = 7819017216076514013L;

	private String position;
	private int depth;
	
	public void setPosition(String position)
	{
		// The position is lower-cased so that stored names match case-insensitively; a null
		// position throws.
		this.position = position.toLowerCase();
	}

	public void setDepth(int depth)
	{
		this.depth = depth;
	}

	public String getPosition()
	{
		return position;
	}

	public int getDepth()
	{
		return depth;
	}

}
