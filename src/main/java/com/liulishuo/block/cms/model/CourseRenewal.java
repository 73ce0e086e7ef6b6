/*
 * Holds a course list and a ts value; only the list has a getter.
 */
package com.liulishuo.block.cms.model;

import java.util.List;

public class CourseRenewal {

    private List<Course> items;

    private long ts = 0;

    public List<Course> getItems() {
        return items;
    }

}
