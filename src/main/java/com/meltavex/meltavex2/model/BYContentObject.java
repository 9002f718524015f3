package com.meltavex.meltavex2.model;

import java.io.Serializable;

/**
 * Base of the synchronised model objects: the last modified time and the changed and deleted
 * flags every synced table carries.
 */
public abstract class BYContentObject implements Serializable {

    private long lastModified;
    private boolean changed;
    private boolean deleted;

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
