package com.meltavex.meltavex2.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A filecard answered by ticking choices (spec 1); the choices live in by_choice.
 */
public class BYFilecardMultipleChoice extends BYFilecard {

    private List<BYChoice> choices = new ArrayList<>();

    public List<BYChoice> getChoices() {
        return choices;
    }

    public void setChoices(List<BYChoice> choices) {
        this.choices = choices != null ? choices : new ArrayList<BYChoice>();
    }

    public void addChoice(BYChoice choice) {
        choices.add(choice);
    }
}
