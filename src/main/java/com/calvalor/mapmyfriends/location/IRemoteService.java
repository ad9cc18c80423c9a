/*
 * Lets clients register or unregister a callback for int value changes.
 */
package com.calvalor.mapmyfriends.location;

public interface IRemoteService {
    void registerCallback(IRemoteServiceCallback cb);
    void unregisterCallback(IRemoteServiceCallback cb);
}
