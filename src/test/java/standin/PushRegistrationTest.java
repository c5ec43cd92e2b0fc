/*
 * DetailRun is started before and stopped after each test. The test reads the push registration
 * id, signs in with account 13800000002 on the login screen, and waits until the server's pushIds
 * maps that id to user 1002.
 */
package standin;

import static com.lorvinex.ttkvod.info.DetailRun.idle;
import static com.lorvinex.ttkvod.info.DetailRun.waitFor;

import cn.jpush.android.api.JPushInterface;

import com.lorvinex.ttkvod.info.DetailRun;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The push service's registration id reaches the server with the login. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    private final DetailRun run = new DetailRun();

    @Before
    public void start() throws Exception {
        run.start();
    }

    @After
    public void stop() {
        run.stop();
    }

    @Test
    public void registrationIdReachesTheServerAtLogin() {
        // Read before signing in, so it can be matched against what the server stores.
        String id = JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication());
        // signed in on the login screen, as a user does
        run.main.findViewById(com.qpstv.app.R.id.userRadio).performClick();
        idle(100);
        run.main.findViewById(com.qpstv.app.R.id.iv_head).performClick();
        // Built from the intent DetailRun.next(run.main) takes from the main activity after the
        // head image click.
        android.app.Activity login = org.robolectric.Robolectric.buildActivity(com.lorvinex.ttkvod.user.LoginActivity.class,
                DetailRun.next(run.main)).setup().get();
        ((android.widget.EditText) login.findViewById(com.qpstv.app.R.id.et_account)).setText("13800000002");
        ((android.widget.EditText) login.findViewById(com.qpstv.app.R.id.et_password)).setText("pass1002");
        login.findViewById(com.qpstv.app.R.id.btn_login).performClick();
        // Waits until the login screen finishes before checking the server.
        waitFor(login::isFinishing);
        waitFor(() -> Integer.valueOf(1002).equals(run.server.users.pushIds.get(id)));
    }
}
