package com.bratera.site.rest.core;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ErrorCodeTest {

    @Test
    public void textsComeFromTheRawResource() {
        ErrorCode.init(RuntimeEnvironment.getApplication());

        assertEquals("签名错误", ErrorCode.getMessage(1001));
        assertEquals("登录已失效，请重新登录", ErrorCode.getMessage(1002));
    }
}
