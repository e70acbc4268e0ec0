/*
 * Models one tree node as a mutable bean: an id and title, a link to the parent by id, a depth,
 * and leaf, selection and expansion flags, plus the list of child nodes. Nothing here keeps
 * parentId, level, last and childList consistent with one another; whoever builds the tree sets
 * each one separately.
 */
package com.dranoria.app.adapter;

import java.util.List;

/**
 * A node of the category tree shown by MultiExpandableAdapter. type groups the nodes of one
 * filter (for example "auto"); a last node is a leaf.
 */
public class TreeEntity {
    /**
     * Nothing in this class checks that itemId is unique or that a child's parentId names this
     * node's itemId.
     */
    private String itemId;
    private String itemTitle;
    private String parentId;
    private String type;
    /**
     * An int, so it is 0 until setLevel is called.
     */
    private int level;
    private boolean last;
    private boolean selected;
    private boolean expanded;
    /**
     * Starts null, not empty, so code that walks the children must check for null first.
     */
    private List<TreeEntity> childList;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<TreeEntity> getChildList() {
        return childList;
    }

    public void setChildList(List<TreeEntity> childList) {
        this.childList = childList;
    }
}
