package app.core;

import com.liulishuo.block.cms.model.UserCourse;

/**
 * The server's answer to POST /user_courses: the user's course record.
 */
public class UserCourseResponse extends UserCourse {
}
