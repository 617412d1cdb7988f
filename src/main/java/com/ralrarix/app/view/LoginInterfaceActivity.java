/*
 * FragmentActivity whose creation only defers to the base class; LoginChange accepts a state and
 * does nothing.
 */
package com.ralrarix.app.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class LoginInterfaceActivity  extends FragmentActivity{
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void LoginChange(int state){
    }
}
