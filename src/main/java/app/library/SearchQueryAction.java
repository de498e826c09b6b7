/*
 * Click handler for search suggestions and results. Mode 0 treats value as a suggestion string and
 * commits it to both states and to onResult. Other modes treat value as an Item: they keep the
 * typed query in the field, then either play the item or report its title. Both paths clear focus
 * first.
 */
package app.library;

import androidx.compose.runtime.MutableState;
import androidx.compose.ui.focus.FocusManager;
import java.util.Collections;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class SearchQueryAction implements Function0<Unit> {
    public final int mode;
    public final FocusManager scope;
    /**
     * Holds a String in mode 0 and an Item otherwise; the cast in invoke throws ClassCastException
     * if the mode and value disagree.
     */
    public final Object value;
    public final Function1<String, Unit> onResult;
    public final MutableState<String> query;
    public final MutableState<String> text;

    public SearchQueryAction(FocusManager focusManager, Object value, Function1<String, Unit> onResult, MutableState<String> query, MutableState<String> text, int mode) {
        this.mode = mode;
        this.scope = focusManager;
        this.value = value;
        this.onResult = onResult;
        this.query = query;
        this.text = text;
    }

    @Override
    public final Unit invoke() {
        switch (this.mode) {
            case 0: {
                String selected = (String) this.value;
                // Passing false asks for focus to be cleared without forcing it, before any state
                // is written.
                this.scope.clearFocus(false);
                this.query.setValue(selected);
                this.text.setValue(selected);
                this.onResult.invoke(selected);
                return Unit.INSTANCE;
            }
            default: {
                Item mediaItem = (Item) this.value;
                this.scope.clearFocus(false);
                String current = this.query.getValue();
                // text is reset to the current query rather than to the item's title.
                this.text.setValue(current);
                Track track = mediaItem.toTrack();
                // An item that converts to a track goes as a one-track list to playTracks with
                // source "Search". Otherwise its title is passed to onResult.
                if (track != null) {
                    // The track list has one entry, so start index 0 is its only valid position;
                    // the last argument is null.
                    AccountScreensKt.playTracks(Collections.singletonList(track), 0, "Search", null);
                } else {
                    String title = mediaItem.getTitle();
                    this.onResult.invoke(title);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
