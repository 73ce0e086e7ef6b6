/*
 * Dialog act record that adds a long increasedId, defaulting to zero, to the fields of
 * UserActDialog and still reports Dialog as its act type.
 */
package com.liulishuo.block.cms.model;

import java.io.Serializable;

public class UserActDialogAudio extends UserActDialog implements Serializable {

    private static final long serialVersionUID = 1L;

    private long increasedId = 0;

    public long getIncreasedId() {
        return increasedId;
    }

    public void setIncreasedId(long increasedId) {
        this.increasedId = increasedId;
    }

}
