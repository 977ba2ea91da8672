package unnamed;

public final class Point {
    public int x;
    public int y;

    public Point(int CoordX, int CoordY) {
        this.x = CoordX;
        this.y = CoordY;
    }
}
