// Stands in for a barcode encoder's matrix: cells[row][col], one byte per module.
package app.sdk.barcode.encoder.matrix;

public final class Grid {
    public final int rows;
    public final int cols;
    public final byte[][] cells;

    public Grid(int rows, int cols) {
        this.rows = rows;
        this.cols = cols;
        this.cells = new byte[rows][cols];
    }
}
