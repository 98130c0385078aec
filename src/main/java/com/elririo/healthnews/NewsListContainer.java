/*
 * Lets the activity turn item activation on for list fragments in two-pane mode.
 */
package com.elririo.healthnews;

public interface NewsListContainer {
    void setActivateOnItemClick(boolean activateOnItemClick);
}
