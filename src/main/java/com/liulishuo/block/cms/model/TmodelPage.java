/*
 * Holds one page of items of type T, on top of ETag.
 */
package com.liulishuo.block.cms.model;

import java.util.List;

public class TmodelPage<T> extends ETag {

    private List<T> items;

    public List<T> getItems() {
        return items;
    }

}
