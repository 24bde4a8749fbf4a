/*
 * Single-method hook that lets actions run arbitrary code.
 */
package com.galravo.actions;

public interface ActionCallBack {
    void onCallBack();
}
