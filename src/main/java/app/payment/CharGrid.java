package app.payment;

/**
 * Grid positions for MobileBindingActivity's hidden-string helper, whose character table is
 * emptied. Only what compiles: it decodes nothing and places every character at the grid's origin.
 */
final class CharGrid {

    private CharGrid() {
    }

    static int row(char c, int gridSize) {
        return 0;
    }

    static int column(char c, int gridSize) {
        return 0;
    }

    static int shift(int position, int gridSize) {
        return 0;
    }

    static int index(int row, int column, int gridSize) {
        return 0;
    }
}
