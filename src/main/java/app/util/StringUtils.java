/*
 * Static helpers that join strings with ints, longs, an object, a URI or an XML parser position,
 * returning either a String or a StringBuilder, plus two arithmetic maps and a RenderScript
 * element compatibility check. The methods share no state. Those taking a builder append to it
 * and, where they return text, return its full contents, so anything already in the builder is
 * included.
 */
package app.util;

import android.net.Uri;
import android.renderscript.Allocation;
import android.renderscript.Element;

import androidx.fragment.app.Fragment;

import org.xmlpull.v1.XmlPullParser;

public class StringUtils {
    
    // Shift, scale and offset a float value
    public static float lerp(float value, float offset, float multiplier, float addend) {
        return (value - offset) * multiplier + addend;
    }

    // Scale and offset integer values
    public static int scaleAndOffset(int value, int multiplier, int divisor, int addend) {
        return value * multiplier / divisor + addend;
    }
    
    /**
     * The fragment is converted with its toString, and a null one appears as the text null.
     */
    public static String concatWithObject(String str1, Fragment obj, String str2) {
        return str1 + obj + str2;
    }

    public static String concat(String str1, String str2) {
        return str1 + str2;
    }

    public static String concat3(String str1, String str2, String str3) {
        return str1 + str2 + str3;
    }

    public static String concat4(String str1, String str2, String str3, String str4) {
        return str1 + str2 + str3 + str4;
    }

    /**
     * Example: a builder already holding "x=" with 5 and ";" returns "x=5;".
     */
    public static String appendIntAndString(StringBuilder builder, int n, String str) {
        builder.append(n);
        builder.append(str);
        return builder.toString();
    }

    public static String appendTwoStrings(StringBuilder builder, String str1, String str2) {
        builder.append(str1);
        builder.append(str2);
        return builder.toString();
    }

    public static String appendPositionDescription(XmlPullParser parser, StringBuilder builder, String str) {
        builder.append(parser.getPositionDescription());
        builder.append(str);
        return builder.toString();
    }

    /**
     * Returns the builder itself so callers can keep chaining appends.
     */
    public static StringBuilder newBuilderWith(String str) {
        return new StringBuilder().append(str);
    }

    // Helper for building string from mixed parts (string, int, string, int, string)
    public static StringBuilder buildMixed(String s1, int i1, String s2, int i2, String s3) {
        return new StringBuilder().append(s1).append(i1).append(s2).append(i2).append(s3);
    }
    
    // Helper for building string with longs
    public static StringBuilder buildWithLong(String s1, long l1, String s2) {
         return new StringBuilder().append(s1).append(l1).append(s2);
    }

    public static StringBuilder buildPair(String s1, String s2) {
        return new StringBuilder().append(s1).append(s2);
    }

    public static StringBuilder buildTriple(String s1, String s2, String s3) {
        return new StringBuilder().append(s1).append(s2).append(s3);
    }

    public static StringBuilder buildQuint(String s1, String s2, String s3, String s4, String s5) {
        return new StringBuilder().append(s1).append(s2).append(s3).append(s4).append(s5);
    }

    /**
     * Unlike the other builder helpers it returns nothing; the caller reads the builder
     * afterwards.
     */
    public static void appendWithLong(StringBuilder builder, String s1, long l1, String s2) {
        builder.append(s1);
        builder.append(l1);
        builder.append(s2);
    }

    public static boolean isCompatibleElement(Allocation allocation, Element element) {
        return allocation.getType().getElement().isCompatible(element);
    }

    public static String concatInt(String str, int number) {
        return str + number;
    }

    public static String concatIntsAndStrings(String str1, int number1, String str2, int number2) {
        return str1 + number1 + str2 + number2;
    }
    
    public static String concatLong(String str, long number) {
        return str + number;
    }
    
    /**
     * A null URI is appended as the text null.
     */
    public static String concatUri(String str, Uri uri) {
         return str + uri;
    }
}
