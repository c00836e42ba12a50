package talvator.sdrprovider;

import android.os.SystemClock;

/**
 * A grid cell with a column, a row, an id and the uptime at which it was created or last set.
 */
public class GridCell {
    private int id;
    private int column;
    private int row;

    // Uptime in milliseconds
    private long timestamp;

    /**
     * Stamps creation time from the uptime clock, which pauses during deep sleep and is unrelated
     * to wall time.
     */
    public GridCell(int col, int row, int id) {
        this.id = id;
        this.column = col;
        this.row = row;
        this.timestamp = SystemClock.uptimeMillis();
    }

    public int getId() {
        return id;
    }

    public int getColumn() {
        return column;
    }

    public int getRow() {
        return row;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setColumn(int column) {
        this.column = column;
    }

    public void setRow(int row) {
        this.row = row;
    }

    /**
     * Values set here should also come from the uptime clock, to stay comparable with the
     * timestamps set at construction.
     */
    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
