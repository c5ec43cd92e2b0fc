/*
 * Stand-in for cn.smssdk.EventHandler (SMS sign-in SDK): receives the SDK's answers. afterEvent gets
 * the event (2 = code requested), the result (-1 = done, 0 = error) and the data (on error a Throwable
 * whose message is JSON with a "detail" text). Does nothing unless overridden.
 */
package cn.smssdk;

public class EventHandler {
    public void afterEvent(int event, int result, Object data) {
    }
}
