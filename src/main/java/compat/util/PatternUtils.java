package compat.util;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public class PatternUtils {

    /**
     * The drawn dots as the string of their ids (row × dots per row + column), e.g. "0124".
     */
    public static String patternToString(PatternLockView patternLockView, List<PatternLockView.Dot> pattern) {
        StringBuilder builder = new StringBuilder();
        for (PatternLockView.Dot dot : pattern) {
            builder.append(dot.getId());
        }
        return builder.toString();
    }
}
