/*
 * No-argument action that hands the captured MediaItem to the captured block. All three switch
 * branches run the same call, so the mode does not change the result.
 */
package app.library;

public final class InvokeWithItemAction implements e9.a_2 {
    public final int mode;
    public final e9.c_2 action;
    /**
     * The same item goes to the block on every invoke; repeated calls pass it again.
     */
    public final MediaItem item;

    public InvokeWithItemAction(e9.c_2 block, MediaItem mediaItem, int mode) {
        this.mode = mode;
        this.action = block;
        this.item = mediaItem;
    }

    @Override // e9.a_2
    public final Object invoke() {
        switch (this.mode) {
            case 0:
                this.action.invoke(this.item);
                return r8.o_2.a;
            case 1:
                this.action.invoke(this.item);
                return r8.o_2.a;
            default:
                this.action.invoke(this.item);
                return r8.o_2.a;
        }
    }
}
