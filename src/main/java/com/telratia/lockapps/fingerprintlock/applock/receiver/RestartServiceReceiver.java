package com.telratia.lockapps.fingerprintlock.applock.receiver;

/**
 * Target of BackgroundManager's 15 s alarm: starts LockService if it is not running.
 */
public class RestartServiceReceiver extends BootCompletedReceiver {
}
