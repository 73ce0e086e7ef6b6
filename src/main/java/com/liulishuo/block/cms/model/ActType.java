/*
 * Lists the act kinds with fixed integer codes 0 to 4 from toInt, and turns a code back into its
 * constant through a map that EnumMapFactory builds once, when the class initializes.
 */
package com.liulishuo.block.cms.model;

import java.util.Map;

import app.core.EnumMapFactory;
import app.core.IntValueEnum;

public enum ActType implements IntValueEnum{
    UnKnow{
        @Override
        public int toInt() {
            return 0;
        }
    },Dialog{
        @Override
        public int toInt() {
            return 1;
        }
    },SentenceSpeaking{
        @Override
        public int toInt() {
            return 2;
        }
    },Teaching {
        @Override
        public int toInt() {
            return 3;
        }

    },Practice {
        @Override
        public int toInt() {
            return 4;
        }

    };

    private static Map<Integer, ActType> instanceMap = EnumMapFactory.createMap(ActType.class);
    /**
     * Takes an integer code, not a constant name as the built-in valueOf(String) does.
     */
    public static ActType valueOf(int value) {
        return instanceMap.get(value);
    }
}
