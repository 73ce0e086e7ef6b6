package com.umeng.update;

import java.io.Serializable;

/**
 * Stand-in for the umeng update agent's UpdateResponse, which no registry serves: what an update
 * check found. The stand-in agent never finds an update, so it carries nothing.
 */
public class UpdateResponse implements Serializable {
    private static final long serialVersionUID = 1L;
}
