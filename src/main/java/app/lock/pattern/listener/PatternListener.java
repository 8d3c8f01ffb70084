/*
 * Callbacks for drawing a lock pattern: started, progress with the dots so far, a finished
 * pattern, cleared.
 */
package app.lock.pattern.listener;

import com.andrognito.patternlockview.PatternLockView;

import java.util.List;

public interface PatternListener {

    void onPatternDetected(List<PatternLockView.Dot> pattern);

    void onPatternStarted();

    void onPatternCleared();

    void onPatternProgress(List<PatternLockView.Dot> pattern);
}
