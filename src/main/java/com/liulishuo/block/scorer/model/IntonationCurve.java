package com.liulishuo.block.scorer.model;

import java.io.Serializable;

/**
 * The pitch curve of a sentence in the engine's result; nothing reads it.
 */
public class IntonationCurve implements Serializable {

    private static final long serialVersionUID = 1L;
}
