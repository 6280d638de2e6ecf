package com.dorbelor.pm.model;

/**
 * A pearl (a showcased good deed). flag is true when the current volunteer has praised it, and
 * praisenum counts the praises.
 */
public class PearlInfo {

	public int pearlid;

	public String name;

	public String image;

	public String details;

	public int praisenum;

	public boolean flag;
}
