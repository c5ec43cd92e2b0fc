/*
 * Base for main-screen fragments; init is an empty hook that subclasses may override.
 */
package com.lorvinex.ttkvod.home;

import com.lorvinex.basefragment.BaseFragment;

public abstract class BaseMainFragment extends BaseFragment {

    boolean isInit=false;
    public void init()
    {

    }
}
