package app.core;

import java.util.HashMap;
import java.util.Map;

public final class EnumMapFactory {

    /**
     * Maps each constant's int value back to the constant.
     */
    public static <E extends Enum<E> & IntValueEnum> Map<Integer, E> createMap(Class<E> enumClass) {
        Map<Integer, E> map = new HashMap<Integer, E>();
        for (E constant : enumClass.getEnumConstants()) {
            map.put(constant.toInt(), constant);
        }
        return map;
    }
}
