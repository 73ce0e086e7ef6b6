package com.liulishuo.block.cms.model;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

public class UserCourseTest {

    @Test
    public void userUnitIsCreatedWhenTheCourseHasNoUnitsYet() {
        UserCourse userCourse = new UserCourse();
        userCourse.setCourseId("c1");

        UserUnit userUnit = userCourse.getOrCreateUserUnit("u1");

        assertEquals("c1", userUnit.getCourseId());
        assertSame(userUnit, userCourse.getOrCreateUserUnit("u1"));
        assertEquals(1, userCourse.getUserUnits().size());
    }
}
