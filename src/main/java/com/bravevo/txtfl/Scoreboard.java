/*
 * Serializable holder of what a scoreboard shows for two sides, A and B: abbreviation, name and
 * score for each, which side is flagged by ballA, and the int counters toA and toB. It also holds
 * down and distance, yard line, clock and quarter as ready-made strings. Fields are set
 * independently, and nothing formats or checks the values.
 */
package com.bravevo.txtfl;

import java.io.Serializable;

public class Scoreboard implements Serializable
{
	private static final long serialVersionUID = 3644597421325203029L;

	private String abbrA = null;
	private String nameA = null;
	private String abbrB = null;
	private String nameB = null;
	/**
	 * Defaults to true, so isBallA reports side A until setBallA(false) is called.
	 */
	private boolean ballA = true;
	/**
	 * Scores start at -1, not 0, so an unset score differs from a scoreless side.
	 */
	private int scoreA = -1;
	private int scoreB = -1;
	/**
	 * These strings stay null until set, and the getters return null before that.
	 */
	private String downToGo = null;
	private String yardline = null;
	private String time = null;
	private String qtr = null;
	private int toA = -1;
	private int toB = -1;

	public Scoreboard()
	{
	}
	
	public String getAbbrA()
	{
		return this.abbrA;
	}
	
	public void setAbbrA(String abbr)
	{
		this.abbrA = abbr;
	}
	
	public String getNameA()
	{
		return this.nameA;
	}
	
	public void setNameA(String name)
	{
		this.nameA = name;
	}
	
	public String getAbbrB()
	{
		return this.abbrB;
	}
	
	public void setAbbrB(String abbr)
	{
		this.abbrB = abbr;
	}
	
	public String getNameB()
	{
		return this.nameB;
	}
	
	public void setNameB(String name)
	{
		this.nameB = name;
	}
	
	public boolean isBallA()
	{
		return this.ballA;
	}
	
	public void setBallA(boolean b)
	{
		this.ballA = b;
	}
	
	public int getScoreA()
	{
		return this.scoreA;
	}
	
	public void setScoreA(int sa)
	{
		this.scoreA = sa;
	}
	
	public int getScoreB()
	{
		return this.scoreB;
	}
	
	public void setScoreB(int sb)
	{
		this.scoreB = sb;
	}
	
	public String getDownToGo()
	{
		return this.downToGo;
	}
	
	public void setDownToGo(String dtg)
	{
		this.downToGo = dtg;
	}
	
	public String getYardline()
	{
		return this.yardline;
	}
	
	public void setYardline(String yl)
	{
		this.yardline = yl;
	}
	
	public String getTime()
	{
		return this.time;
	}
	
	public void setTime(String t)
	{
		this.time = t;
	}
	
	public String getQtr()
	{
		return this.qtr;
	}
	
	public void setQtr(String q)
	{
		this.qtr = q;
	}

	public void setToA(int toA) {
		this.toA = toA;
	}

	public void setToB(int toB) {
		this.toB = toB;
	}
}
