/*
 * Abstract base that gives Course and TmodelList an entityHash string with a getter and setter.
 */
package com.liulishuo.block.cms.model;

public abstract class ETag {
    private String entityHash;

    public String getEntityHash() {
        return entityHash;
    }

    public void setEntityHash(String eTag) {
        this.entityHash = eTag;
    }
}
