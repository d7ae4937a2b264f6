/*
 * Static string helpers: hex digests (MD5, SHA-1), a 64-bit CRC, blank checks that treat null,
 * whitespace-only and the literal text "null" alike, case formatting, varargs length and equality
 * tests, and joining. The joining and selection helpers near the end reuse stringNotNullOrEmpty,
 * so changing what counts as blank changes them too. The CRC keeps its lookup table in static
 * fields that are filled on first use.
 */
package com.lorretor.android.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Iterator;
import java.util.List;

public class StringUtils {
    private static final long POLY64REV = 0x95AC9329AC4BC9B5L;
    private static final long INITIALCRC = 0xFFFFFFFFFFFFFFFFL;
    /**
     * Holds 256 entries, one per byte value; it stays all zeros until the first non-empty
     * Crc64Long call fills it and sets init.
     */
    private static long[] CRCTable = new long[256];
    private static boolean init = false;

    /**
     * Null or empty input returns 0 without building the table. For each char, its low 8 bits are
     * xored with the low byte of crc to pick a table entry, which is then xored with crc shifted
     * right by 8; characters above 0xFF therefore contribute only their low byte to the index.
     */
    public static final long Crc64Long(String in) {
        if (in == null || in.length() == 0) {
            return 0;
        }

        long crc = INITIALCRC, part;
        if (!init) {
            // Each entry is its index run through eight bit steps: shift right by one, and xor in
            // the polynomial whenever the bit shifted out was 1.
            for (int i = 0; i < 256; i++) {
                part = i;
                for (int j = 0; j < 8; j++) {
                    long value = ((part & 1) != 0) ? POLY64REV : 0;
                    part = (part >> 1) ^ value;
                }
                CRCTable[i] = part;
            }
            init = true;

        }

        for (int i = 0, strl = in.length(); i < strl; i++) {
            char cur_byte = in.charAt(i);
            crc = (crc >> 8) ^ CRCTable[(((int) crc) ^ cur_byte) & 0xff];
        }
        return crc;
    }


    /**
     * Each byte is written as two lowercase hex digits, so 0x0A becomes "0a" and the result is 32
     * characters. An unavailable algorithm gives "".
     */
    public static String md5(String string) {

        try {
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset, so non-ASCII text hashes as those bytes;
            // a null string throws a NullPointerException, which is not caught here.
            digest.update(string.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            FZLog.throwable("StringUtils", e);
        }
        return "";
    }

    /**
     * As in md5, every byte becomes exactly two lowercase hex digits, giving 40 characters.
     */
    public static String sha1(String string) {
        MessageDigest digest = null;
        try {
            digest = MessageDigest.getInstance("SHA1");
            digest.update(string.getBytes());
            byte[] messageDigest = digest.digest();
            StringBuffer hexString = new StringBuffer();

            char[] alphabet = {'a', 'b', 'c', 'd', 'e', 'f'};
            for (int i = 0; i < messageDigest.length; i++) {
                // The & 0x0f strips the sign extension that a negative byte gets when widened to
                // int, so 0xF0 gives 15, which prints as 'f'.
                int first = (messageDigest[i] >>> 4) & 0x0f;
                int third = 0;
                boolean doOnce = true;
                // Appends the high nibble, then the low nibble
                while (true) {
                    if (first >= 0 && first <= 9)
                        third = first + '0';
                    else
                        third = alphabet[first - 10];
                    hexString.append((char) third);
                    first = messageDigest[i] & 0x0f;
                    // doOnce makes the loop body run exactly twice: the first pass prints the high
                    // nibble and loads the low one, the second prints it and breaks. For byte 0x3C
                    // this yields '3' and then alphabet[12 - 10] = 'c'.
                    if (doOnce) {
                        doOnce = false;
                    } else {
                        break;
                    }
                }
            }

            return hexString.toString();


        } catch (NoSuchAlgorithmException e) {
            FZLog.throwable("StringUtils", e);
        }
        return "";
    }

    /**
     * True only when every argument is non-null, not whitespace-only and not "null" in any letter
     * case; an empty argument list returns true.
     */
    public static boolean stringNotNullOrEmpty(String... strings) {
        for (String string : strings) {
            if (string == null || string.trim().equalsIgnoreCase("")
                    || string.equalsIgnoreCase("null")) {
                return false;
            }
        }

        return true;
    }

    /**
     * True only when every argument is null, whitespace-only or "null". For several arguments this
     * is not the negation of stringNotNullOrEmpty: ("a", null) makes both return false.
     */
    public static boolean stringNullOrEmpty(String... strings) {
        for (String string : strings) {
            if (string != null && !string.equalsIgnoreCase("null") && string.trim().length() != 0) {
                return false;
            }
        }
        return true;
    }

    public static String stringSanitize(String string) {
        if (string == null || string.trim().equalsIgnoreCase("") || string.equalsIgnoreCase("null")) {
            return "";
        }

        return string;
    }

    /**
     * @param s
     * @return String with the first letter capitalized
     */
    public static String capitalizeFirstLetter(String s) {
        // The rest of the string is lowercased, so "hELLO" becomes "Hello"; an empty string is
        // returned unchanged.
        if (s.length() == 1) {
            s = s.toUpperCase();
        } else if (s.length() > 1) {
            s = s.substring(0, 1).toUpperCase() + s.substring(1, s.length()).toLowerCase();
        }
        return s;
    }

    public static String capitalizeFirstLetters(String input) {
        return capitalizeFirstLetters(input, " ");
    }

    public static String capitalizeFirstLetters(String input, String delim) {
        // Trim off any whitespaces before or after the string
        input = input.trim();
        // split treats delim as a regular expression. Each token gets delim appended before
        // capitalizing, and the final trim removes only whitespace, so "john SMITH" becomes "John
        // Smith", but "a-b" with "-" gives "A-B-".
        String[] eachToken = input.split(delim);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < eachToken.length; i++) {
            sb.append(StringUtils.capitalizeFirstLetter(eachToken[i] + delim));
        }
        return sb.toString().trim();
    }

    /**
     * A null entry in compare throws a NullPointerException, because equals is called on each
     * entry rather than on given.
     */
    public static boolean stringNotEquals(String given, String... compare) {
        for (String s : compare) {
            if (s.equals(given)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Delegates with given as the receiver of equals, so a null given throws.
     */
    public static boolean stringEquals(String given, String... compare) {
        return ObjectUtils.equals(given, compare);
    }

    public static boolean stringEqualsIgnoreCase(String main, String... check) {
        boolean ret = false;
        for (String s : check) {
            if (main.equalsIgnoreCase(s)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Stops at the first string whose length is below value; no strings gives false, and a null
     * string throws.
     */
    public static boolean anyStringLessThan(int value, String... strings) {
        boolean returnValue = false;
        for (String string : strings) {
            if (string.length() < value) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    public static boolean anyStringGreaterThan(int value, String... strings) {
        boolean returnValue = false;
        for (String string : strings) {
            if (string.length() > value) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    public static boolean anyStringEqualTo(int value, String... strings) {
        boolean returnValue = false;
        for (String string : strings) {
            if (string.length() == value) {
                returnValue = true;
                break;
            }
        }
        return returnValue;
    }

    /**
     * A null given returns false, and an empty given returns true whatever check is.
     */
    public static boolean stringEmptyOrEqual(String given, String check) {
        return given != null && (given.length() == 0 || given.equals(check));
    }

    /**
     * Blankness here follows stringNullOrEmpty, so whitespace-only text and "null" are replaced as
     * well.
     */
    public static String sanitize(String str, String toReplace) {
        boolean isStrNull = stringNullOrEmpty(str);
        String retVal = isStrNull ? toReplace : str;
        return retVal;
    }

    public static String nounFormat(String str) {
        if(str.length() > 0) {
            str = str.substring(0,1).toUpperCase() + str.toLowerCase().substring(1);
        }
        return str;
    }

    /**
     * Only a trailing lowercase s prevents the append, so "bus" stays "bus" while "BUS" becomes
     * "BUSs".
     */
    public static String plural(String str) {
        if(!str.endsWith("s")) {
            str += "s";
        }

        return str;
    }

    public static <E> String join(List<E> list, String delim) {
        Iterator<E> iter = list.iterator();
        String string = "";
        while (iter.hasNext()) {
            string += iter.next().toString() + delim;
        }
        // Each element is followed by delim, and the last delim is cut off afterwards: [a, b] with
        // "," builds "a,b," and returns "a,b". An empty list returns "".
        return string.length() > delim.length() ? string.substring(0, string.length() - delim.length()) : string;
    }

    public static boolean stringEmptyOrEqualsIgnoreCase(String given, String check) {
        return given != null && (given.length() == 0 || given.equalsIgnoreCase(check));
    }

    public static String separateCamelCase(String camelCase) {
        StringBuilder builder = new StringBuilder(camelCase);

        for(int i = 0; i < builder.length(); i++) {
            // Any char below 'a' counts as a word start, which includes capitals, digits, spaces
            // and punctuation. i is stepped past the inserted space so the same char is not split
            // again: "myValue" becomes "my Value", and the leading space produced for "Abc" is
            // trimmed.
            if(builder.charAt(i) < 'a') {
                builder.insert(i, " ");
                i++;
            }
        }

        return builder.toString().trim();
    }

    /**
     * Removes at most one trailing toRemove; a null string is returned as null.
     */
    public static String truncate(String string, String toRemove) {
        String retVal = string;
        if (string != null && string.endsWith(toRemove)) {
            retVal = string.substring(0, string.length() - toRemove.length());
        }
        return retVal;
    }

    public static String excludeAllNullOrEmpty(String delim, String... distances) {
        String imperialStr = "";

        for (String dist : distances) {
            if (stringNotNullOrEmpty(dist)) {
                // Every kept value is followed by delim, including the last one, so ("1 mi", null,
                // "2 km") with ", " gives "1 mi, 2 km, ".
                imperialStr += dist + delim;
            }
        }

        return imperialStr;
    }

    public static String getFirstStringNotNullOrEmpty(String... values) {
        String returnValue = "";
        for (String value : values) {
            if (stringNotNullOrEmpty(value)) {
                returnValue = value;
                break;
            }
        }

        return returnValue;
    }

    public static String concatIfNotNullWithSpacing(int numberOfSpace, String... s) {
        String returnValue = "";
        String spaces = "";
        for(int i = 0; i < numberOfSpace; i++) {
            spaces += " ";
        }
        for(int i = 0; i < s.length; i++) {
            if(stringNotNullOrEmpty(s[i])) {
                returnValue += s[i] + spaces;
            }
        }

        // trim removes the spacing after the last value, and also any leading whitespace on the
        // first value.
        return returnValue.trim();
    }
}
