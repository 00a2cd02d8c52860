package com.bravevo.txtfl;

/**
 * Coverage levels, each with its zone value.
 *
 */
public enum Coverage {
	/**
	 * Zones rise with each level, from 0.10 at COVER0 to 1.0 at COVER6.
	 */
	COVER0 (0.10),
	COVER1 (0.30),
	COVER2 (0.50),
	COVER3 (0.70),
	COVER4 (0.80),
	COVER5 (0.90),
	COVER6 (1.0); 

	private final double zone;
	Coverage(double zone) {
		this.zone = zone;
	}

	public double getZone() {
		return this.zone;
	}

}
