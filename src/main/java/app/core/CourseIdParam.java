/*
 * An event parameter named "course_id" carrying the given course id.
 */
package app.core;

public class CourseIdParam extends KeyValueParam {
    public CourseIdParam(String value) {
        super("course_id", value);
    }
}
