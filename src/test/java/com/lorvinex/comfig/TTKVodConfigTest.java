/*
 * Saves a dynamic config JSON and a login account, then reruns initConfig as a restart would and
 * checks both are read back. A changed nickname must also persist, and clearing the login must
 * reset the user id to 0.
 */
package com.lorvinex.comfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lorvinex.entity.TTKAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TTKVodConfigTest {

    @Test
    public void savedConfigAndLoginSurviveARestart() {
        Context app = RuntimeEnvironment.getApplication();
        TTKVodConfig.setStringByKey(TTKVodConfig.getConfigKey(), "{\"share\":\"一起来看\"}");
        TTKAccount account = new TTKAccount();
        account.setId(5);
        account.setNickname("小明");
        TTKVodConfig.setLoginAccount(account);

        // The in-memory config is cleared first, so the check below depends on what initConfig
        // reloads and not on an object left from earlier.
        TTKVodConfig.setDynamicConfig(null);
        TTKVodConfig.initConfig(app);

        assertEquals("一起来看", TTKVodConfig.getDynamicConfig().getShare());
        assertEquals(5, TTKVodConfig.getUserId());
        TTKVodConfig.setLoginUserNickname("小红");
        // initConfig runs again, so the new nickname must come from storage and not from the
        // object in memory.
        TTKVodConfig.initConfig(app);
        assertEquals("小红", TTKVodConfig.getLoginAccount().getNickname());

        TTKVodConfig.setLoginAccount(null);
        TTKVodConfig.initConfig(app);
        assertNull(TTKVodConfig.getLoginAccount());
        assertEquals(0, TTKVodConfig.getUserId());
    }
}
