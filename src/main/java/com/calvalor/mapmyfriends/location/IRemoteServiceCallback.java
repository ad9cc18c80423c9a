/*
 * Callback contract that receives a single int value when it changes.
 */
package com.calvalor.mapmyfriends.location;

public interface IRemoteServiceCallback {
    void valueChanged(int value);
}
