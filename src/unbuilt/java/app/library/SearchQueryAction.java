package app.library;

public final class SearchQueryAction implements e9.a_2 {
    public final int mode;
    public final f1.g_2 scope;
    public final Object value;
    public final e9.c_2 onResult;
    public final o0.x0_2 query;
    public final o0.x0_2 text;

    /**
     * In mode 0 value must be a String; in any other mode it must be a MediaItem. The wrong type
     * fails with ClassCastException when invoke runs.
     */
    public SearchQueryAction(f1.g_2 focusManager, Object value, e9.c_2 onResult, o0.x0_2 query, o0.x0_2 text, int mode) {
        this.mode = mode;
        this.scope = focusManager;
        this.value = value;
        this.onResult = onResult;
        this.query = query;
        this.text = text;
    }

    @Override // e9.a_2
    public final Object invoke() {
        switch (this.mode) {
            case 0: {
                String selected = (String) this.value;
                f1.g_2.a(this.scope);
                // Both query and text receive the selected string before onResult sees it.
                this.query.setValue(selected);
                this.text.setValue(selected);
                this.onResult.invoke(selected);
                return r8.o_2.a;
            }
            default: {
                MediaItem mediaItem = (MediaItem) this.value;
                f1.g_2.a(this.scope);
                String current = (String) this.query.getValue();
                // text is reset to the current query, and query itself is left unchanged.
                this.text.setValue(current);
                Track track = mediaItem.toTrack();
                // An item that converts to a track goes through s8.p_2.l to launchFetch with
                // source "Search". Otherwise its title is passed to onResult.
                if (track != null) {
                    AccountScreens.launchFetch(s8.p_2.l(track), 0, "Search", null);
                } else {
                    String title = mediaItem.title;
                    this.onResult.invoke(title);
                }
                return r8.o_2.a;
            }
        }
    }
}
