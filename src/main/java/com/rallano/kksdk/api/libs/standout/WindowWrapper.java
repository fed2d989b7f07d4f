package com.rallano.kksdk.api.libs.standout;

import android.os.Bundle;
import android.view.View;

/**
 * A floating window that StandOutWindowManager shows. The class needs a public no-arg
 * constructor.
 */
public abstract class WindowWrapper {

    /**
     * Makes the window's view; args is the "args" bundle of the command that shows it.
     */
    public abstract View createView(StandOutWindowService service, Bundle args);
}
