package com.meltavex.meltavex2.ui;

/**
 * What the catalogue screen (BYListActivity) has to know when it comes back: the lesson it
 * showed, the card selected in it, and whether cards were changed meanwhile (by the card editor or
 * the settings), so that the list must be reloaded. One instance is shared through
 * MeltaVex2.listActivityState().
 */
public class ListActivityState {

    private long lessonId;
    private int selectedFilecardIndex;
    private boolean filecardChanged;

    public long getLessonId() {
        return lessonId;
    }

    public void setLessonId(long lessonId) {
        this.lessonId = lessonId;
    }

    public int getSelectedFilecardIndex() {
        return selectedFilecardIndex;
    }

    public void setSelectedFilecardIndex(int selectedFilecardIndex) {
        this.selectedFilecardIndex = selectedFilecardIndex;
    }

    public boolean isFilecardChanged() {
        return filecardChanged;
    }

    public void setFilecardChanged(boolean filecardChanged) {
        this.filecardChanged = filecardChanged;
    }
}
