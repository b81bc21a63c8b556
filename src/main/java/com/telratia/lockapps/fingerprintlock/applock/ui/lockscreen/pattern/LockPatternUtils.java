package com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern;

import com.telratia.lockapps.fingerprintlock.applock.ui.lockscreen.pattern.view.PatternWidgetView;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * Turns a drawn pattern into the string saved as "pass".
 */
public class LockPatternUtils {

    private LockPatternUtils() {
    }

    /**
     * Lowercase hex SHA-1 of the cells in drawing order, each cell as the byte row * 3 + column.
     */
    public static String patternToSha1(List<PatternWidgetView.Cell> pattern) {
        byte[] bytes = new byte[pattern.size()];
        for (int i = 0; i < bytes.length; i++) {
            PatternWidgetView.Cell cell = pattern.get(i);
            bytes[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
        }
        try {
            byte[] hash = MessageDigest.getInstance("SHA-1").digest(bytes);
            StringBuilder hex = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16));
                hex.append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("SHA-1 not available", e);
        }
    }
}
