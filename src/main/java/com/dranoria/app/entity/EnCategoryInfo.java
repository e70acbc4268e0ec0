/*
 * Models a category node with an id, a name, a level and an optional list of child categories.
 * Equality and hashing depend on catid alone, so these objects can serve as keys in sets and maps.
 */
package com.dranoria.app.entity;

import java.util.List;

/**
 * A company category. Two entries with the same catid are equal, so a selection rebuilt from ids
 * matches the entries loaded from the server.
 */
public class EnCategoryInfo {
    private String catid;
    private String catname;
    private String level;
    /**
     * Set separately from childList; nothing here keeps the flag and the list in agreement.
     */
    private boolean hasChild;
    private List<EnCategoryInfo> childList;

    public String getCatid() {
        return catid;
    }

    public void setCatid(String catid) {
        this.catid = catid;
    }

    public String getCatname() {
        return catname;
    }

    public void setCatname(String catname) {
        this.catname = catname;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public List<EnCategoryInfo> getChildList() {
        return childList;
    }

    public void setChildList(List<EnCategoryInfo> childList) {
        this.childList = childList;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses and rejects null, so equals(null) returns false.
        if (!(o instanceof EnCategoryInfo)) {
            return false;
        }
        String other = ((EnCategoryInfo) o).catid;
        // Two entries with a null catid are equal; an entry with a null catid and one with a set
        // catid are not.
        return catid == null ? other == null : catid.equals(other);
    }

    /**
     * Changing catid after the object is put in a hash set or map changes its hash, and the entry
     * can no longer be found.
     */
    @Override
    public int hashCode() {
        // Agrees with equals: every null-id entry hashes to 0, and equal catids always give equal
        // hashes.
        return catid == null ? 0 : catid.hashCode();
    }
}
