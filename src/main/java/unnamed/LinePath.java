/*
 * Builds an L-shaped grid path from the start point to the end point. It steps one unit at a time
 * along x until x matches, then one unit at a time along y, and records each point it visits.
 */
package unnamed;

/**
 * 返回x1,y1到x2,y2之间的路径：先沿x方向，再沿y方向
 */
public final class LinePath {
    /**
     * 返回路径的坐标数组
     *
     * @param x1 起点x
     * @param y1 起点y
     * @param x2 终点x
     * @param y2 终点y
     * @return 路径上各点的坐标，最后一个为终点
     */
    public static int[][] linePath(int x1, int y1, int x2, int y2) {
        int[][] path = null;
        int idx;
        int dx = Math.abs(x1 - x2);
        int dy = Math.abs(y1 - y2);
        int xx = 0;
        int yy = 0;
        idx = 0;
        // Holds one entry per unit step plus the endpoint. For example, (0,0) to (2,1) gives
        // (0,0), (1,0), (2,0), (2,1).
        path = new int[dx + dy + 1][2];

        int dirX = x1 - x2;
        if (dirX > 0) {
            dirX = 1;
        } else {
            dirX = 0;
        }
        int dirY = y1 - y2;
        if (dirY > 0) {
            dirY = 1;
        } else {
            dirY = 0;
        }
        xx = x1;
        yy = y1;
        while (xx != x2) {
            path[idx][0] = xx;
            path[idx][1] = yy;
            idx++;
            if (dirX != 0) {
                xx--;
            } else {
                xx++;
            }
        }
        while (yy != y2) {
            path[idx][0] = xx;
            path[idx][1] = yy;
            idx++;
            if (dirY != 0) {
                yy--;
            } else {
                yy++;
            }
        }
        // Both loops stop before recording the endpoint, so the last slot is filled here. When the
        // two points are equal, this is the only entry.
        path[path.length - 1][0] = x2;
        path[path.length - 1][1] = y2;
        return path;
    }
}
