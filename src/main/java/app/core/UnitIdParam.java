/*
 * A KeyValueParam that always uses the key "unit_id" with the given value.
 */
package app.core;

public class UnitIdParam extends KeyValueParam {
    public UnitIdParam(String value) {
        super("unit_id", value);
    }
}
