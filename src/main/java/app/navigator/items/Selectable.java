package app.navigator.items;

import androidx.annotation.NonNull;

import navigation.NavEntry;

/**
 * A part of the navigator's list that opens pages (entries): the page it holds, and the index of a
 * given page within it (-1 when it does not hold the page).
 */
public interface Selectable {
    NavEntry getPage();

    void setPage(NavEntry page);

    int indexOfPage(@NonNull NavEntry page);
}
