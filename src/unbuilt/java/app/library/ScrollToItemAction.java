package app.library;

import java.util.ArrayList;

public final class ScrollToItemAction implements e9.a_2 {
    public final int column;
    public final Section header;
    public final ArrayList items;
    public final int row;

    public ScrollToItemAction(ArrayList items, int row, int column, Section header) {
        this.items = items;
        this.row = row;
        this.column = column;
        this.header = header;
    }

    @Override
    public final Object invoke() {
        // Grid rows hold four items each
        int index = (this.row * 4) + this.column;
        // Example: row 2 and column 3 give index 11. A column outside 0 to 3 would land in a
        // different row.
        String title = this.header.title;
        // The index is the list position passed to playTracks, and "other" is always the kind.
        PlaybackController.playTracks(this.items, index, title, "other");
        return r8.o_2.a;
    }
}
