/*
 * Countdown callbacks: one per tick with hours, minutes and seconds, and one at finish.
 */
package com.bravanor.eyemaster.listener;

public interface TimeCountListsner {
    void onTimeFinish();
    void onTimeTick(long hour,long minute,long second);
}
