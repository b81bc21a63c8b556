// Stand-in for Firebase Remote Config's error: a fetch or defaults load that failed.
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigException extends Exception {
    public enum Code {
        FETCH_FAILED,
        DEFAULTS_FAILED
    }

    private final Code code;

    public FirebaseRemoteConfigException(String message, Code code) {
        super(message);
        this.code = code;
    }

    public FirebaseRemoteConfigException(String message, Code code, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public Code getCode() {
        return code;
    }
}
