/*
 * Lists four HTTP verbs with fixed codes 0 to 3 from toInt. A code resolves back to its constant
 * through a map that EnumMapFactory builds when the class initializes, as ActType does.
 */
package com.liulishuo.block.cms.model;

import java.util.Map;

import app.core.EnumMapFactory;
import app.core.IntValueEnum;

public enum HttpMethod implements IntValueEnum{
    GET{
        @Override
        public int toInt() {
            return 0;
        }
    },DELETE{
        @Override
        public int toInt() {
            return 1;
        }
    },PUT{
        @Override
        public int toInt() {
            return 2;
        }
    },POST{
        @Override
        public int toInt() {
            return 3;
        }
    };

    private static Map<Integer, HttpMethod> instanceMap = EnumMapFactory.createMap(HttpMethod.class);
    public static HttpMethod valueOf(int value) {
        return instanceMap.get(value);
    }
}
