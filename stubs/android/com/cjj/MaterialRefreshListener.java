/*
 * Stand-in for com.cjj.MaterialRefreshListener (the MaterialRefreshLayout library, not served here),
 * for running under Robolectric on this machine. Written from the app's callers: screens subclass it
 * (`new MaterialRefreshListener() { ... }`, Kotlin `object : MaterialRefreshListener()`) and override
 * onRefresh only.
 */
package com.cjj;

public abstract class MaterialRefreshListener {

    /** Called when a pull passes the threshold or autoRefresh() runs. */
    public abstract void onRefresh(MaterialRefreshLayout materialRefreshLayout);
}
