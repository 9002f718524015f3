package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * A glossary entry: a term and its HTML definition in one language.
 */
public class BYGlossary implements Serializable {

    private long glossary_id;
    private Long cloudId;
    private String term;
    private String definition;
    private long lastModified;
    private String language;
    private boolean deleted;

    public long getGlossary_id() {
        return glossary_id;
    }

    public void setGlossary_id(long glossary_id) {
        this.glossary_id = glossary_id;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

    public String getTerm() {
        return term;
    }

    public void setTerm(String term) {
        this.term = term;
    }

    public String getDefinition() {
        return definition;
    }

    public void setDefinition(String definition) {
        this.definition = definition;
    }

    // The term with German umlauts spelled out (Ä becomes Azz), as the database upgrade writes it,
    // so that sorting puts umlauts after the plain vowel.
    public String getSearchableTerm() {
        if (term == null) {
            return "";
        }
        return term.replace("Ä", "Azz").replace("Ö", "Ozz").replace("Ü", "Uzz")
                .replace("ä", "azz").replace("ö", "ozz").replace("ü", "uzz");
    }

    // The definition without HTML tags, so a text search does not match markup.
    public String getSearchableDefinition() {
        if (definition == null) {
            return "";
        }
        return definition.replaceAll("<[^>]*>", " ");
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public boolean isDeleted() {
        return deleted;
    }
}
