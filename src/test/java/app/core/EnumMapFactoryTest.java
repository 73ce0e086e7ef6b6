/*
 * For each listed enum implementing IntValueEnum, checks that its static valueOf(int) returns the
 * very constant whose toInt() produced the number. Int codes therefore map back one to one: two
 * constants sharing a code would make one of them fail.
 */
package app.core;

import com.liulishuo.block.cms.model.ActType;
import com.liulishuo.block.cms.model.HttpMethod;
import com.liulishuo.block.llsframe.util.DateTimeHelper;
import com.liulishuo.block.llsframe.util.NetWorkHelper;
import com.liulishuo.block.share.model.ShareChannel;
import com.liulishuo.block.share.model.ShareType;

import org.junit.Test;

import java.lang.reflect.Method;

import static org.junit.Assert.assertSame;

public class EnumMapFactoryTest {

    @Test
    public void eachIntMapsBackToItsConstant() throws Exception {
        assertMapsBack(ActType.class);
        assertMapsBack(HttpMethod.class);
        assertMapsBack(ShareChannel.class);
        assertMapsBack(ShareType.class);
        assertMapsBack(DateTimeHelper.Fmt.class);
        assertMapsBack(NetWorkHelper.NetWorkType.class);
    }

    private static <E extends Enum<E> & IntValueEnum> void assertMapsBack(Class<E> enumClass) throws Exception {
        // Looked up by reflection by name and parameter type; getMethod throws
        // NoSuchMethodException if an enum lacks it, failing the test.
        Method valueOf = enumClass.getMethod("valueOf", int.class);
        for (E constant : enumClass.getEnumConstants()) {
            assertSame(constant, valueOf.invoke(null, constant.toInt()));
        }
    }
}
