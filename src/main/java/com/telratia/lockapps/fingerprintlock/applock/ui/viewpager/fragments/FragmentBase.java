/*
 * Declares an empty abstract base class with no members.
 */
package com.telratia.lockapps.fingerprintlock.applock.ui.viewpager.fragments;

public abstract class FragmentBase {
}
