package app.core;

import com.liulishuo.block.cms.model.User;
import com.liulishuo.block.cms.model.UserCourse;
import com.liulishuo.block.llsframe.api.APIManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class ProgressManagerTest {

    @Test
    public void userProgressComesFromTheServerIntoTheCacheAndTheDatabase() throws Exception {
        User user = APIManager.Instance.getService(com.liulishuo.block.login.api.APIService.class, true)
                .signUpObservable("progress" + System.nanoTime() + "@example.com", "P", "secret1", "male", "")
                .toBlocking().first();
        UserSession.getInstance().setCurrentUser(user);
        APIManager.Instance.getService(com.liulishuo.block.cms.api.APIService.class, true)
                .postUserCourseObservable("numbers").toBlocking().first();

        ProgressManager.getInstance().refresh();
        for (int i = 0; i < 200 && CourseCache.getInstance().getUserCourse("numbers") == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull(CourseCache.getInstance().getUserCourse("numbers"));
        assertEquals(1, CourseCache.getInstance().getUserCourses().size());
        List<UserCourse> stored = UserCourseRepository.getInstance().getLocalUserCourses().toBlocking().first();
        assertEquals(1, stored.size());
        assertEquals("numbers", stored.get(0).getCourseId());
    }
}
