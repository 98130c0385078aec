package com.elririo.healthnews.dummy;

import java.util.HashMap;
import java.util.Map;

/**
 * Content of the template detail fragment, by item id; it holds no items.
 */
public class DummyContent {

    public static final Map<String, DummyItem> ITEM_MAP = new HashMap<String, DummyItem>();

    public static class DummyItem {
        public final String content;

        public DummyItem(String content) {
            this.content = content;
        }
    }
}
