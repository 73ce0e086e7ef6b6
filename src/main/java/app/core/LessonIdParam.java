/*
 * An event parameter named "lesson_id" carrying the given lesson id.
 */
package app.core;

public class LessonIdParam extends KeyValueParam {
    public LessonIdParam(String value) {
        super("lesson_id", value);
    }
}
