package app.activity;

import com.alretra.applockfingerprint.R;

/**
 * The attribute arrays of res/values/attrs.xml. The views read them by index, in the order the
 * attributes are declared there.
 */
public class Styleable {
    public static final int[] PasscodeView = R.styleable.PasscodeView;
    public static final int[] SettingsItem = R.styleable.SettingsItem;
    public static final int[] switchView = R.styleable.switchView;
    public static final int[] TextViewCustomFont = R.styleable.TextViewCustomFont;
    public static final int[] TextViewNumber = R.styleable.TextViewNumber;
}
