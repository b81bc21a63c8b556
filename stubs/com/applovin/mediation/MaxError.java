// Stand-in for AppLovin MAX's error type: callers only pass it on or log it.
package com.applovin.mediation;

public interface MaxError {
}
