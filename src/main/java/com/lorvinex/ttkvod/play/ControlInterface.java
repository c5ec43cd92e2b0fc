/*
 * Callbacks a player control bar invokes for its buttons; onCollect receives the current collect
 * flag and returns a boolean result to the caller.
 */
package com.lorvinex.ttkvod.play;

public interface ControlInterface {
    public void onSpeedClick();

    public void onDown();

    public void onNext();

    public boolean onCollect(boolean iscollect);

    public void onSelect();

    public void onTvClick();

    public void onGoldClick();

}
