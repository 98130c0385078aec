/*
 * Describes one navigation drawer entry: its kind, its text as a resource id or a plain string,
 * its background as a resource id or a drawable, side icon ids, left padding and margin, a tag and
 * optional child entries. The enum maps each kind to an integer view type. Constructors set the
 * id, the kind and one label-and-background pair. Everything else starts at 0 or null and is
 * filled in through the setters.
 */
package com.elririo.healthnews.widgets;

import android.graphics.drawable.Drawable;

import java.util.List;

public class NavigationDrawerItem {

    public enum NavigationDrawerItemType {

        /**
         * Each constant's view type equals its ordinal, so the values run from 0 to 4 with no
         * gaps; a new constant needs its own unused number to keep them distinct.
         */
        MAIN_MENU_ITEM(0), MAIN_SUB_MENU_ITEM(1), MENU_ITEM(2), MENU_OTHER_ITEM(3), SEPARATOR(4);

        private int viewType;

        NavigationDrawerItemType(int viewType) {
            this.viewType = viewType;
        }

        public int getViewType() {
            return this.viewType;
        }
    }

    private int id;
    /**
     * Zero is never a valid Android resource id, so it marks an item whose text comes from label
     * instead, as with the String constructor.
     */
    private int labelResId = 0;
    private String label;
    /**
     * Either this drawable or backgroundResId supplies the background, depending on which
     * constructor built the item.
     */
    private Drawable background;
    private int backgroundResId;
    private int drawableLeftResId = 0;
    private int drawableRightResId = 0;
    private int paddingLeft = 0;
    private int marginLeft = 0;
    /**
     * Arbitrary caller data; nothing in this class reads it.
     */
    private Object tag;
    private NavigationDrawerItemType itemType;
    /**
     * Stays null until setNavigationChildItems is called; the setter keeps the caller's list
     * itself, so later changes to that list show here.
     */
    private List<NavigationDrawerItem> navigationChildItems;

    /**
     * An item built this way is a separator with id -1 and no label or background.
     */
    public NavigationDrawerItem() {
        this.id = -1;
        this.itemType = NavigationDrawerItemType.SEPARATOR;
    }

    public NavigationDrawerItem(int id, int labelResId, int backgroundResId, NavigationDrawerItemType itemType) {
        this.id = id;
        this.labelResId = labelResId;
        this.backgroundResId = backgroundResId;
        this.itemType = itemType;
    }

    public NavigationDrawerItem(int id, int labelResId, NavigationDrawerItemType itemType) {
        this.id = id;
        this.labelResId = labelResId;
        this.backgroundResId = 0;
        this.itemType = itemType;
    }

    public NavigationDrawerItem(int id, String label, Drawable background, NavigationDrawerItemType itemType) {
        this.id = id;
        this.label = label;
        this.background = background;
        this.itemType = itemType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public int getLabelResId() {
        return labelResId;
    }

    public void setLabelResId(int labelResId) {
        this.labelResId = labelResId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public int getBackgroundResId() {
        return backgroundResId;
    }

    public void setBackgroundResId(int backgroundResId) {
        this.backgroundResId = backgroundResId;
    }

    public int getDrawableLeftResId() {
        return drawableLeftResId;
    }

    public void setDrawableLeftResId(int drawableLeftResId) {
        this.drawableLeftResId = drawableLeftResId;
    }

    public int getDrawableRightResId() {
        return drawableRightResId;
    }

    public void setDrawableRightResId(int drawableRightResId) {
        this.drawableRightResId = drawableRightResId;
    }

    public NavigationDrawerItemType getItemType() {
        return itemType;
    }

    public void setItemType(NavigationDrawerItemType itemType) {
        this.itemType = itemType;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public void setPaddingLeft(int paddingLeft) {
        this.paddingLeft = paddingLeft;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public List<NavigationDrawerItem> getNavigationChildItems() {
        return navigationChildItems;
    }

    public void setNavigationChildItems(List<NavigationDrawerItem> navigationChildItems) {
        this.navigationChildItems = navigationChildItems;
    }

}
