package unnamed;

// a lightweight 2D integer coordinate pair

public final class Point
{
	// horizontal and vertical offsets
	public int x, y;
	
	public Point(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	// returns a new Point with the same coordinates as this one
	public final Point copy()
	{
		return new Point(x, y);
	}
	
	// packs x and y into a single int: upper 16 bits = x, lower 16 bits = y
	public final int hashCode()
	{
		// y is not masked, so a negative y fills the upper bits. Example: (1,2) gives 65538. Equal
		// points always hash equally.
		return (x << 16) | y;
	}
	
	public final boolean equals(Object obj)
	{
		if(obj == null || !(obj instanceof Point)) return false;
		Point p = (Point)obj;
		if(p.x == x && p.y == y) return true;
		return false;
	}
}
