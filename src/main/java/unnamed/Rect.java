package unnamed;

/**
 * Bounds are inclusive on all sides. left == Integer.MIN_VALUE marks an undefined rectangle.
 */
public final class Rect {
    public int left;
    public int top;
    public int right;
    public int bottom;

    public Rect() {
        clear();
    }

    public Rect(int left, int top, int right, int bottom) {
        set(left, top, right, bottom);
    }

    /**
     * Orders each pair so left <= right and top <= bottom. set(10, 5, 2, 8) gives left 2, right
     * 10, top 5, bottom 8.
     */
    public final void set(int left, int top, int right, int bottom) {
        if (left < right) {
            this.left = left;
            this.right = right;
        } else {
            // A swap is required for building the rectangle right-side-up.
            this.left = right;
            this.right = left;
        }

        if (top < bottom) {
            this.top = top;
            this.bottom = bottom;
        } else {
            // A swap is required for building the rectangle right-side-up.
            this.top = bottom;
            this.bottom = top;
        }
    }

    public final void clear() {
        left = Integer.MIN_VALUE;
        right = Integer.MIN_VALUE;
        top = Integer.MIN_VALUE;
        bottom = Integer.MIN_VALUE;
    }

    /**
     * Judges whether or not this rectangle was defined.
     */
    public final boolean isEmpty() {
        if (left == Integer.MIN_VALUE) {
            return true;
        } else {
            return false;
        }
    }

    public final void offset(int dx, int dy) {
        // Undefined rectangles stay undefined.
        if (left != Integer.MIN_VALUE) {
            left += dx;
            right += dx;
            top += dy;
            bottom += dy;
        }
    }

    /**
     * Tests for overlap with other rectangles.
     */
    public final boolean intersects(Rect other) {
        if (isEmpty() || other.isEmpty()) {
            // Undefined if either rectangle is not defined.
            return false;
        }

        // Touching edges count as overlap because bounds are inclusive.
        if ((left <= other.right && other.left <= right
                && top <= other.bottom) && other.top <= bottom) {
            return true;
        }

        return false;
    }

    /**
     * Undefined rectangles are not checked here. A cleared one has every edge at MIN_VALUE, so it
     * holds only that point.
     */
    public final boolean contains(int x, int y) {
        if (left <= x && x <= right && top <= y && y <= bottom) {
            return true;
        }

        return false;
    }

    /**
     * A difference of edges, not the inclusive span: top 5 and bottom 8 give 3.
     */
    public final int height() {
        return bottom - top;
    }
}
