/*
 * Static helpers for an Android app, grouped loosely by task. appendField, printFields,
 * escapeBytes and toSnakeCase recurse into one another to turn a generated message object into
 * indented text, with field names found by reflecting over its getters. chooseCompaction,
 * findMinCost, computeRunPenalty and the character tests score choices for laying out barcode
 * data. Other methods convert dp to pixels, measure the real screen through brand-specific
 * reflection, wrap the BlackBallStore settings store, and check or request the overlay permission
 * with vendor-specific fallbacks. The only mutable state is cachedDensity, and several methods
 * rely on AssistantApplication.instance already being set.
 */
package app.display;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import app.overlay.BlackBallStore;
import app.overlay.DeviceInfo;
import app.permission.IntentHolder;
import app.permission.PermissionUtils;

import app.sdk.barcode.encoder.matrix.Grid;
import app.sdk.billing.BillingCallbackImpl;
import app.sdk.billing.BillingResult;
import app.sdk.billing.ByteString;
import app.sdk.billing.GeneratedMessage;
import app.sdk.billing.MessageLite;
import app.sdk.billing.UnknownFieldSet;
import app.sdk.common.request.Request;
import app.sdk.common.request.RequestCallback;
import app.util.text.builder.StringBuilderFactory;

import com.dalrizo.bankshooter.AssistantApplication;
import com.dalrizo.bankshooter.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import kotlin.KotlinVersion;

public final class DeviceUtils {
    /**
     * Screen density kept after the first dpToPx call; 0 means it has not been read yet, so later
     * calls skip the display-metrics lookup.
     */
    public static float cachedDensity;

    /**
     * Writes one "name: value" line at the given indent, each line starting with a newline. For
     * indent 2, name "id" and value 5 the text added is "\n  id: 5". Strings are UTF-8 encoded and
     * then escaped like byte strings. Nested messages open a brace block whose fields printFields
     * writes two spaces deeper, and the closing brace goes back to this indent.
     */
    public static final void appendField(StringBuilder builder, int indent, String name, Object value) {
        // A list produces one line per element, all with the same name, so repeated fields print
        // as repeated entries rather than as one bracketed value.
        if (value instanceof List) {
            for (Object item : (List<?>) value) {
                appendField(builder, indent, name, item);
            }
        } else {
            builder.append('\n');
            for (int i = 0; i < indent; i++) {
                builder.append(' ');
            }
            builder.append(name);
            if (value instanceof String) {
                builder.append(": \"").append(escapeBytes(ByteString.copyFromUtf8((String) value))).append('\"');
            } else if (value instanceof ByteString) {
                builder.append(": \"").append(escapeBytes((ByteString) value)).append('\"');
            } else if (value instanceof GeneratedMessage) {
                builder.append(" {");
                printFields((GeneratedMessage) value, builder, indent + 2);
                builder.append("\n");
                for (int i2 = 0; i2 < indent; i2++) {
                    builder.append(' ');
                }
                builder.append("}");
            } else {
                builder.append(": ").append(value.toString());
            }
        }
    }

    // Escapes quotes, backslashes and control bytes; other non-printable bytes become octal escapes.
    public static String escapeBytes(ByteString data) {
        // The data length is only a starting capacity, because escapes make the output longer than
        // the input.
        StringBuilder builder = new StringBuilder(data.size());
        for (int i = 0; i < data.size(); i++) {
            byte b = data.byteAt(i);
            switch (b) {
                case 7:
                    builder.append("\\a");
                    break;
                case 8:
                    builder.append("\\b");
                    break;
                case 9:
                    builder.append("\\t");
                    break;
                case 10:
                    builder.append("\\n");
                    break;
                case 11:
                    builder.append("\\v");
                    break;
                case 12:
                    builder.append("\\f");
                    break;
                case 13:
                    builder.append("\\r");
                    break;
                case 34:
                    builder.append("\\\"");
                    break;
                case 39:
                    builder.append("\\'");
                    break;
                case 92:
                    builder.append("\\\\");
                    break;
                default:
                    // Java bytes are signed, so bytes 128–255 arrive here as negative values and
                    // also fall below 32. They go through the same three-digit octal path as other
                    // non-printable bytes.
                    if (b < 32 || b > 126) {
                        builder.append('\\');
                        // The top two bits, the middle three and the low three become three octal
                        // digits. Byte 200 (-56 as a byte) gives 3, 1, 0, so "\310". Byte 1 gives
                        // "\001".
                        builder.append((char) (((b >>> 6) & 3) + 48));
                        builder.append((char) (((b >>> 3) & 7) + 48));
                        builder.append((char) ((b & 7) + 48));
                        break;
                    } else {
                        builder.append((char) b);
                        break;
                    }
            }
        }
        return builder.toString();
    }

    // Prints the message's fields by reflecting over its generated getters.
    public static void printFields(MessageLite message, StringBuilder builder, int indent) {
        // accessors keeps only no-argument methods, and allMethods keeps every declared method so
        // a setter can be found. Overloads sharing a name overwrite one another, and the last one
        // seen stays.
        Map<String, Method> accessors = new HashMap<>();
        Map<String, Method> allMethods = new HashMap<>();
        // A TreeSet orders the getter names alphabetically, so fields print in name order and not
        // in declaration order.
        Set<String> accessorNames = new TreeSet<>();
        for (Method method : message.getClass().getDeclaredMethods()) {
            allMethods.put(method.getName(), method);
            if (method.getParameterTypes().length == 0) {
                accessors.put(method.getName(), method);
                if (method.getName().startsWith("get")) {
                    accessorNames.add(method.getName());
                }
            }
        }
        for (String name : accessorNames) {
            // Removes only the first "get", so "getFooBar" becomes "FooBar", which is the base for
            // the set/has/get lookups below.
            String fieldName = name.replaceFirst("get", "");
            if (fieldName.endsWith("List") && !fieldName.endsWith("OrBuilderList")) {
                // Drops the "List" suffix and lowercases the first letter. "FooList" becomes
                // "foo", which is printed as "foo", with each element on its own line.
                String listFieldName = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1, fieldName.length() - 4);
                Method listAccessor = accessors.get("get" + fieldName);
                if (listAccessor != null) {
                    appendField(builder, indent, toSnakeCase(listFieldName), GeneratedMessage.invoke(listAccessor, message));
                    continue;
                }
            }
            // A field counts only when a matching setter exists, so getters without one, such as
            // derived ones, are not printed.
            if (allMethods.get("set" + fieldName) != null) {
                // Skips "XBytes" getters when a plain "getX" also exists, so a string field is not
                // printed a second time as its raw bytes.
                if (!fieldName.endsWith("Bytes") || !accessors.containsKey(StringBuilderFactory.create("get").append(fieldName.substring(0, fieldName.length() - 5)).toString())) {
                    String camelFieldName = fieldName.substring(0, 1).toLowerCase() + fieldName.substring(1);
                    Method getter = accessors.get("get" + fieldName);
                    Method hasser = accessors.get("has" + fieldName);
                    if (getter != null) {
                        Object value = GeneratedMessage.invoke(getter, message);
                        boolean printField;
                        // Without a has-method, a field prints only when its value differs from
                        // its type's default: false, 0, 0.0, the empty string or byte string, the
                        // default instance, or an enum at ordinal 0. Any other type counts as
                        // non-default.
                        if (hasser == null) {
                            boolean isDefault;
                            if (value instanceof Boolean) {
                                isDefault = !((Boolean) value).booleanValue();
                            } else if (value instanceof Integer) {
                                isDefault = ((Integer) value).intValue() == 0;
                            } else if (value instanceof Float) {
                                isDefault = ((Float) value).floatValue() == 0.0f;
                            } else if (value instanceof Double) {
                                isDefault = ((Double) value).doubleValue() == 0.0d;
                            } else if (value instanceof String) {
                                isDefault = value.equals("");
                            } else if (value instanceof ByteString) {
                                isDefault = value.equals(ByteString.EMPTY);
                            } else if (value instanceof MessageLite) {
                                isDefault = value == ((MessageLite) value).getDefaultInstanceForType();
                            } else {
                                isDefault = value instanceof Enum && ((Enum) value).ordinal() == 0;
                            }
                            printField = !isDefault;
                        } else {
                            // With a has-method, presence decides, so a field that is set but
                            // holds a default value is still printed.
                            printField = (Boolean) GeneratedMessage.invoke(hasser, message);
                        }
                        if (printField) {
                            appendField(builder, indent, toSnakeCase(camelFieldName), value);
                        }
                    }
                }
            }
        }
        // Map-entry messages also print each entry of their backing map, with the descriptor name
        // in square brackets as the label.
        if (message instanceof GeneratedMessage.MapEntry) {
            BillingCallbackImpl map = ((GeneratedMessage.MapEntry) message).map;
            Iterator iterator;
            if (map.sorted) {
                iterator = new BillingResult.Wrapper<>(map.entries.entrySet().iterator());
            } else {
                iterator = map.entries.entrySet().iterator();
            }
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                appendField(builder, indent, StringBuilderFactory.create("[").append(((GeneratedMessage.FieldDescriptor) entry.getKey()).name).append("]").toString(), entry.getValue());
            }
        }
        // Unknown fields print under their numeric field number. In the standard wire format the
        // low three bits of a tag are the wire type, so tag 18 prints as field 2.
        UnknownFieldSet unknowns = ((GeneratedMessage) message).unknownFields;
        if (unknowns != null) {
            for (int i = 0; i < unknowns.count; i++) {
                appendField(builder, indent, String.valueOf(unknowns.tags[i] >>> 3), unknowns.values[i]);
            }
        }
    }

    /**
     * Puts an underscore before each uppercase letter and lowercases it. "fooBarId" becomes
     * "foo_bar_id", and a leading capital gives a leading underscore, so "Foo" becomes "_foo".
     */
    public static final String toSnakeCase(String name) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            if (Character.isUpperCase(c)) {
                builder.append("_");
            }
            builder.append(Character.toLowerCase(c));
        }
        return builder.toString();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating. For 10 dp at density 2.75, 27.5
     * + 0.5 truncates to 28. A null context falls back to the application instance.
     */
    public static int dpToPxFromContext(Context context, float dp) {
        if (context == null) {
            context = AssistantApplication.instance;
        }
        return (int) ((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    // Penalty for runs of five or more equal cells along rows or columns.
    public static int computeRunPenalty(Grid grid, boolean horizontal) {
        // Horizontal mode walks each row across its columns, and vertical mode walks each column
        // down its rows, so one loop serves both directions.
        int outerLimit = horizontal ? grid.rows : grid.cols;
        int innerLimit = horizontal ? grid.cols : grid.rows;
        byte[][] cells = grid.cells;
        int penalty = 0;
        for (int i = 0; i < outerLimit; i++) {
            int runLength = 0;
            // The -1 start value makes the first cell open a new run unless that cell itself holds
            // -1.
            byte lastBit = -1;
            for (int j = 0; j < innerLimit; j++) {
                byte currentBit = horizontal ? cells[i][j] : cells[j][i];
                if (currentBit == lastBit) {
                    runLength++;
                } else {
                    if (runLength >= 5) {
                        // A run of five scores 3 and each extra cell adds 1, so a run of seven
                        // adds 5. Runs shorter than five add nothing.
                        penalty += (runLength - 5) + 3;
                    }
                    lastBit = (byte) (horizontal ? cells[i][j] : cells[j][i]);
                    runLength = 1;
                }
            }
            // Scores the run still open at the end of a line, which the mismatch branch above
            // never reaches.
            if (runLength >= 5) {
                penalty += (runLength - 5) + 3;
            }
        }
        return penalty;
    }

    /**
     * Checks rows startRow up to but not including endRow in one column, with the range clamped to
     * the matrix height. An empty or fully out-of-range span returns true. The column index is not
     * clamped, so it must be valid.
     */
    public static boolean isColumnClear(byte[][] matrix, int column, int startRow, int endRow) {
        int start = Math.max(startRow, 0);
        int end = Math.min(endRow, matrix.length);
        for (int row = start; row < end; row++) {
            if (matrix[row][column] == 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same check as isColumnClear over a one-dimensional array: the end is exclusive, the range is
     * clamped, and an empty range gives true.
     */
    public static boolean isRangeClear(byte[] bits, int start, int end) {
        int begin = Math.max(start, 0);
        int finish = Math.min(end, bits.length);
        for (int i = begin; i < finish; i++) {
            if (bits[i] == 1) {
                return false;
            }
        }
        return true;
    }

    // Estimates the cost of each of the six encoding modes over the upcoming characters and picks the cheapest.
    public static int chooseCompaction(CharSequence contentsToEncode, int startpos, int initialEncoding) {
        float[] charCounts;
        // With nothing left to read, the current mode is kept.
        if (startpos >= contentsToEncode.length()) {
            return initialEncoding;
        }
        // The current mode starts at cost 0 and the others at the cost of switching into them.
        // When starting from mode 0, the switch costs are 1, or 1.25 for mode 5. From any other
        // mode every entry is one higher, and the current mode is then reset to 0.
        if (initialEncoding == 0) {
            charCounts = new float[]{0.0f, 1.0f, 1.0f, 1.0f, 1.0f, 1.25f};
        } else {
            charCounts = new float[]{1.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.25f};
            charCounts[initialEncoding] = 0.0f;
        }
        int charsProcessed = 0;
        while (true) {
            int position = startpos + charsProcessed;
            // At the end of the input ties are settled in a fixed order. Mode 0 wins whenever it
            // is among the cheapest. Otherwise a sole cheapest mode 5, 4, 2 or 3 wins in that
            // order, and every other case returns 1.
            if (position == contentsToEncode.length()) {
                byte[] minCounts = new byte[6];
                int[] roundedCosts = new int[6];
                int min = findMinCost(charCounts, roundedCosts, Integer.MAX_VALUE, minCounts);
                int minCount = 0;
                for (int i = 0; i < 6; i++) {
                    minCount += minCounts[i];
                }
                if (roundedCosts[0] == min) {
                    return 0;
                }
                if (minCount == 1 && minCounts[5] > 0) {
                    return 5;
                }
                if (minCount == 1 && minCounts[4] > 0) {
                    return 4;
                }
                if (minCount == 1 && minCounts[2] > 0) {
                    return 2;
                }
                if (minCount == 1 && minCounts[3] > 0) {
                    return 3;
                }
                return 1;
            }
            char charAt = contentsToEncode.charAt(position);
            charsProcessed++;
            // A digit costs half a unit in mode 0, so two digits share one unit. Any other
            // character first rounds up a pending half before adding its own cost.
            if (isDigit(charAt)) {
                charCounts[0] = charCounts[0] + 0.5f;
            } else if (isExtendedAscii(charAt)) {
                charCounts[0] = (float) Math.ceil(charCounts[0]);
                charCounts[0] = charCounts[0] + 2.0f;
            } else {
                charCounts[0] = (float) Math.ceil(charCounts[0]);
                charCounts[0] = charCounts[0] + 1.0f;
            }
            // Modes 1 to 3 charge two-thirds of a unit for characters in their own set. Characters
            // 128–255 cost more than other characters outside the set.
            if (charAt == ' ' || (charAt >= '0' && charAt <= '9') || (charAt >= 'A' && charAt <= 'Z')) {
                charCounts[1] = charCounts[1] + 0.6666667f;
            } else if (isExtendedAscii(charAt)) {
                charCounts[1] = charCounts[1] + 2.6666667f;
            } else {
                charCounts[1] = charCounts[1] + 1.3333334f;
            }
            if (charAt == ' ' || (charAt >= '0' && charAt <= '9') || (charAt >= 'a' && charAt <= 'z')) {
                charCounts[2] = charCounts[2] + 0.6666667f;
            } else if (isExtendedAscii(charAt)) {
                charCounts[2] = charCounts[2] + 2.6666667f;
            } else {
                charCounts[2] = charCounts[2] + 1.3333334f;
            }
            if (isAlphanumericOrSpace(charAt)) {
                charCounts[3] = charCounts[3] + 0.6666667f;
            } else if (isExtendedAscii(charAt)) {
                charCounts[3] = charCounts[3] + 4.3333335f;
            } else {
                charCounts[3] = charCounts[3] + 3.3333333f;
            }
            if (charAt >= ' ' && charAt <= '^') {
                charCounts[4] = charCounts[4] + 0.75f;
            } else if (isExtendedAscii(charAt)) {
                charCounts[4] = charCounts[4] + 4.25f;
            } else {
                charCounts[4] = charCounts[4] + 3.25f;
            }
            charCounts[5] = charCounts[5] + 1.0f;
            // The look-ahead decides only after at least four characters. Before that it keeps
            // reading, and it may also keep reading afterwards when no rule below applies.
            if (charsProcessed >= 4) {
                int[] roundedCosts = new int[6];
                byte[] minCounts = new byte[6];
                findMinCost(charCounts, roundedCosts, Integer.MAX_VALUE, minCounts);
                int minCount = 0;
                for (int i = 0; i < 6; i++) {
                    minCount += minCounts[i];
                }
                // Mode 0 wins only when strictly cheaper than all five others. For "1234" from
                // mode 0 the rounded costs are 2, 4, 4, 4, 4 and 6, so the result is 0.
                if (roundedCosts[0] < roundedCosts[5] && roundedCosts[0] < roundedCosts[1] && roundedCosts[0] < roundedCosts[2] && roundedCosts[0] < roundedCosts[3] && roundedCosts[0] < roundedCosts[4]) {
                    return 0;
                }
                // Mode 5 is returned when it is cheaper than mode 0, or when none of modes 1 to 4
                // is at the minimum. Otherwise a sole minimum in mode 4, 2 or 3 wins.
                if (roundedCosts[5] >= roundedCosts[0] && minCounts[1] + minCounts[2] + minCounts[3] + minCounts[4] != 0) {
                    if (minCount == 1 && minCounts[4] > 0) {
                        return 4;
                    }
                    if (minCount == 1 && minCounts[2] > 0) {
                        return 2;
                    }
                    if (minCount == 1 && minCounts[3] > 0) {
                        return 3;
                    }
                    // Mode 1 needs a margin of one unit over modes 0, 5, 4 and 2. It then wins
                    // outright if strictly cheaper than mode 3, and a tie with mode 3 is settled
                    // by the scan below.
                    if (roundedCosts[1] + 1 < roundedCosts[0] && roundedCosts[1] + 1 < roundedCosts[5] && roundedCosts[1] + 1 < roundedCosts[4] && roundedCosts[1] + 1 < roundedCosts[2]) {
                        if (roundedCosts[1] < roundedCosts[3]) {
                            return 1;
                        }
                        if (roundedCosts[1] == roundedCosts[3]) {
                            // Scans ahead for one of the characters matched by isSpecialCharacter,
                            // which favours mode 3. The scan stops at the first character outside
                            // isAlphanumericOrSpace and picks mode 1.
                            for (int i2 = startpos + charsProcessed + 1; i2 < contentsToEncode.length(); i2++) {
                                char charAt2 = contentsToEncode.charAt(i2);
                                if (isSpecialCharacter(charAt2)) {
                                    return 3;
                                }
                                if (!isAlphanumericOrSpace(charAt2)) {
                                    break;
                                }
                            }
                            return 1;
                        }
                    }
                    // No rule applied, so the next character is read and the costs are compared
                    // again.
                    continue;
                }
                return 5;
            }
        }
    }

    /**
     * Rounds each cost up into roundedCosts, marks in counts every mode tied at the lowest value,
     * and returns that value. Costs {0.5, 2, 2.67, 3, 3, 3.25} become {1, 2, 3, 3, 3, 4}, so min
     * is 1 and only counts[0] is set. Callers pass Integer.MAX_VALUE so the first mode sets the
     * baseline.
     */
    public static int findMinCost(float[] f, int[] roundedCosts, int min, byte[] counts) {
        Arrays.fill(counts, (byte) 0);
        for (int c = 0; c < 6; c++) {
            roundedCosts[c] = (int) Math.ceil(f[c]);
            int current = roundedCosts[c];
            if (min > current) {
                min = current;
                Arrays.fill(counts, (byte) 0);
            }
            if (min == current) {
                counts[c] = (byte) (counts[c] + 1);
            }
        }
        return min;
    }

    /**
     * Always throws. The code is padded to four hex digits, so 'é' is reported as 0x00e9. A char
     * never exceeds four hex digits, so the substring bound stays valid.
     */
    public static void illegalCharacter(char c) {
        String hex = Integer.toHexString(c);
        String padded = "0000".substring(0, 4 - hex.length()) + hex;
        throw new IllegalArgumentException("Illegal character: " + c + " (0x" + padded + ")");
    }

    public static boolean isSpecialCharacter(char c) {
        if (c == '\r' || c == '*' || c == '>') {
            return true;
        }
        return false;
    }

    public static boolean isDigit(char c) {
        if (c >= '0' && c <= '9') {
            return true;
        }
        return false;
    }

    public static boolean isExtendedAscii(char c) {
        if (c >= 128 && c <= 255) {
            return true;
        }
        return false;
    }

    /**
     * True for the three characters isSpecialCharacter accepts, space, digits and uppercase A–Z.
     * Lowercase letters give false.
     */
    public static boolean isAlphanumericOrSpace(char c) {
        if (isSpecialCharacter(c) || c == ' ' || (c >= '0' && c <= '9')) {
            return true;
        }
        if (c < 'A' || c > 'Z') {
            return false;
        }
        return true;
    }

    /**
     * Builds a custom toast view from the application context, so no activity is needed. A
     * BadTokenException while showing is swallowed, and any other exception reaches the caller.
     */
    public static void showToast(String text, int length) {
        try {
            Context context = AssistantApplication.instance;
            View view = LayoutInflater.from(context).inflate(R.layout.toast_layout, null);
            ((TextView) view.findViewById(R.id.toast_tv)).setText(text);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 0);
            toast.setDuration(length);
            toast.setView(view);
            toast.show();
        } catch (WindowManager.BadTokenException exception) {
        }
    }

    public static boolean hasSetting(String key) {
        return BlackBallStore.store.contains(key);
    }

    public static String getConfigString(String key) {
        // A missing key reads as the empty string, so callers cannot tell it from a stored empty
        // value unless they call hasSetting.
        return BlackBallStore.store.getString(key, "");
    }

    public static String getGuidelineStyle() {
        return BlackBallStore.store.getString("guideline_style", "thin");
    }

    /**
     * Only "thick", in any letter case, is stored as thick. Every other value is stored as "thin".
     * A null argument throws NullPointerException.
     */
    public static void setGuidelineStyle(String str) {
        if (str.equalsIgnoreCase("thick")) {
            putStringSetting("guideline_style", "thick");
        } else {
            putStringSetting("guideline_style", "thin");
        }
    }

    public static boolean isInitialized() {
        // True once IntentHolder holds an intent, and false before one has been stored there.
        if (IntentHolder.INSTANCE.intent != null) {
            return true;
        }
        return false;
    }

    public static boolean isPaid() {
        return BlackBallStore.store.getBoolean("pay_status", false);
    }

    public static boolean isBankShot() {
        return BlackBallStore.store.getBoolean("bank_shot", false);
    }

    public static boolean isLengthenTrackline() {
        return BlackBallStore.store.getBoolean("lengthen_trackline", false);
    }

    public static boolean getBooleanSetting(String key, boolean defaultValue) {
        return BlackBallStore.store.getBoolean(key, defaultValue);
    }

    public static boolean putBooleanSetting(String key, boolean value) {
        return BlackBallStore.store.putBoolean(key, value);
    }

    public static int getScreenHeight(Context context) {
        int screenHeight = -1;
        // For the listed brands the logical height is read from the display's hidden DisplayInfo
        // by reflection. If that fails the value stays -1 and the generic path below runs.
        if (Build.BRAND.equals("asus") || Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor")) {
            try {
                Display defaultDisplay = ((WindowManager) AssistantApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Field declaredField = Display.class.getDeclaredField("mDisplayInfo");
                if (declaredField != null) {
                    declaredField.setAccessible(true);
                    screenHeight = Class.forName("android.view.DisplayInfo").getDeclaredField("logicalHeight").getInt(declaredField.get(defaultDisplay));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // getRealMetrics is called through reflection and includes system decorations. If it fails
        // the method returns 0, not -1.
        if (screenHeight == -1) {
            screenHeight = 0;
            try {
                Display defaultDisplay2 = ((WindowManager) AssistantApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(defaultDisplay2, displayMetrics);
                screenHeight = displayMetrics.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context context) {
        int screenWidth = -1;
        // Same hidden-field lookup as getScreenHeight, but the brand test ignores letter case and
        // any Throwable is caught.
        if (Build.BRAND.equalsIgnoreCase("asus") || Build.BRAND.equalsIgnoreCase("huawei") || Build.BRAND.equalsIgnoreCase("honor")) {
            try {
                Display defaultDisplay = ((WindowManager) AssistantApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Field declaredField = Display.class.getDeclaredField("mDisplayInfo");
                if (declaredField != null) {
                    declaredField.setAccessible(true);
                    screenWidth = Class.forName("android.view.DisplayInfo").getDeclaredField("logicalWidth").getInt(declaredField.get(defaultDisplay));
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // For one manufacturer and model, the context's display metrics are used instead of the
        // real-metrics call.
        if (screenWidth == -1 && DeviceInfo.manufacturer.equals("vivo") && DeviceInfo.model.contains("v1732a")) {
            screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        if (screenWidth == -1) {
            try {
                Display defaultDisplay2 = ((WindowManager) AssistantApplication.instance.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                Class.forName("android.view.Display").getMethod("getRealMetrics", DisplayMetrics.class).invoke(defaultDisplay2, displayMetrics);
                screenWidth = displayMetrics.widthPixels;
            } catch (Throwable e) {
                e.printStackTrace();
                screenWidth = 0;
            }
        }
        return screenWidth;
    }

    /**
     * Unlike dpToPxFromContext this truncates without rounding, so 10 dp at density 2.75 gives 27.
     * The density is read once and cached, so context is only needed on the first call.
     */
    public static int dpToPx(float dp, Context context) {
        if (cachedDensity == 0.0f) {
            cachedDensity = context.getResources().getDisplayMetrics().density;
        }
        return (int) (dp * cachedDensity);
    }

    /**
     * Returns null when the Kotlin standard library class is not available at runtime.
     */
    public static String getKotlinVersion() {
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }

    // Reads the floating-window mode from the vivo permission manager; 1 when it cannot be read.
    public static int getVivoFloatWindowMode(Context appContext) {
        Cursor cursor = null;
        String packageName = appContext.getPackageName();
        Uri uri = Uri.parse("content://com.vivo.permissionmanager.provider.permission/float_window_apps");
        try {
            // Looks for this package's row in the vendor permission provider. Every path that
            // opens the cursor closes it before returning or rethrowing.
            cursor = appContext.getContentResolver().query(uri, null, "pkgname = ?", new String[]{packageName}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    // The value comes from the first matching row only. No row or a null cursor
                    // gives 1.
                    int mode = cursor.getInt(cursor.getColumnIndex("currentmode"));
                    cursor.close();
                    return mode;
                }
                cursor.close();
                return 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (cursor != null) {
                cursor.close();
            }
        } catch (Throwable throwable) {
            if (cursor != null) {
                cursor.close();
            }
            throw throwable;
        }
        return 1;
    }

    public static boolean hasOverlayPermission(Context context) {
        // The first branch asks the app-ops service directly. checkOp is reached by reflection
        // with a fixed operation number, for the calling uid and this package.
        if (Build.MANUFACTURER.toUpperCase().contains("HUAWEI")) {
            AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            try {
                Method checkOp = AppOpsManager.class.getDeclaredMethod("checkOp", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
                Object mode = checkOp.invoke(appOpsManager, new Object[]{24, Binder.getCallingUid(), context.getPackageName()});
                // MODE_ALLOWED from checkOp counts as granted. Any other mode, or a reflection
                // failure, gives false.
                if (((Integer) mode).intValue() == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else if (DeviceInfo.isVivo() && Build.VERSION.SDK_INT >= 23) {
            // Only this branch rejects a null context explicitly.
            if (context == null) {
                throw new IllegalArgumentException("context is null");
            }
            Cursor cursor = null;
            boolean enabled = false;
            String pkg = context.getPackageName();
            Uri uri = Uri.parse("content://com.iqoo.secure.provider.secureprovider/allowfloatwindowapp");
            try {
                cursor = context.getContentResolver().query(uri, null, "pkgname = ?", new String[]{pkg}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int currentlModeIndex = cursor.getColumnIndex("currentlmode");
                        int mode = cursor.getInt(currentlModeIndex);
                        cursor.close();
                        if (mode == 0) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }
                    } else {
                        cursor.close();
                        if (getVivoFloatWindowMode(context) == 0) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }
                    }
                } else {
                    if (getVivoFloatWindowMode(context) == 0) {
                        enabled = true;
                    } else {
                        enabled = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (getVivoFloatWindowMode(context) == 0) {
                    enabled = true;
                } else {
                    enabled = false;
                }
            } catch (Throwable throwable) {
                if (cursor != null) {
                    cursor.close();
                }
                throw throwable;
            }
            if (cursor != null) {
                cursor.close();
            }
            return enabled;
        } else {
            boolean isMiui;
            // The ROM is detected either from DeviceInfo.systemProperty or from a version property
            // read reflectively. A read failure leaves the version null, which counts as not
            // detected.
            if (!DeviceInfo.systemProperty.contains("miui") && !DeviceInfo.systemProperty.contains("mione")) {
                String miuiVersion = null;
                try {
                    miuiVersion = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
                } catch (Exception e) {
                    // property not readable: treated as not MIUI
                }
                isMiui = !TextUtils.isEmpty(miuiVersion);
            } else {
                isMiui = true;
            }
            if (isMiui || DeviceInfo.manufacturer.equals("oppo")) {
                return PermissionUtils.checkOverlayOp(context);
            }
            // On API 23 and up the public Settings.canDrawOverlays check is used. Older releases
            // fall through to the reflective app-ops check.
            if (Build.VERSION.SDK_INT >= 23) {
                return Settings.canDrawOverlays(context);
            }
            try {
                AppOpsManager appOpsManager2 = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
                Class[] paramTypes = {int.class, int.class, String.class};
                Method checkOp2;
                try {
                    checkOp2 = AppOpsManager.class.getDeclaredMethod("checkOp", paramTypes);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    checkOp2 = null;
                }
                Object[] args = {24, Binder.getCallingUid(), context.getPackageName()};
                Object result = null;
                try {
                    // Accessibility is raised only for the call and then set back to what it was.
                    boolean accessible = checkOp2.isAccessible();
                    if (!accessible) {
                        checkOp2.setAccessible(true);
                    }
                    result = checkOp2.invoke(appOpsManager2, args);
                    if (!accessible) {
                        checkOp2.setAccessible(false);
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
                // If the reflective call failed, result stays null and unboxing throws. The outer
                // catch turns that into false.
                int mode = (Integer) result;
                if (mode == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
                if (AppOpsManager.MODE_DEFAULT == mode && Build.VERSION.SDK_INT > 22) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }

    public static boolean requestOverlayPermission(Activity context, int code) {
        try {
            // Opens the system overlay-permission screen for this package. The outcome arrives in
            // the activity's onActivityResult under the given code. False means the screen could
            // not be started.
            context.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName())), code);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static double getEmuiVersion() {
        try {
            String line = PermissionUtils.getSystemProperty("ro.build.version.emui");
            // Takes the text after the first underscore, or the whole string when there is none,
            // and parses it. "X_9.1" gives 9.1. Unparsable text gives 4.0, but a null property
            // value would throw NullPointerException, which is not caught here.
            return Double.parseDouble(line.substring(line.indexOf("_") + 1));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return 4.0d;
        }
    }

    public static boolean putStringSetting(String key, String value) {
        return BlackBallStore.store.putString(key, value);
    }

    public static int getIntSetting(String key, int defaultValue) {
        return BlackBallStore.store.getInt(key, defaultValue);
    }

    public static boolean putIntSetting(String key, int value) {
        return BlackBallStore.store.putInt(key, value);
    }

    /**
     * Returns the first MAIN/LAUNCHER activity of the package. It returns null when the package
     * info cannot be read or no launcher activity resolves.
     */
    public static ResolveInfo getLauncherActivity(String packageName) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = AssistantApplication.instance.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return null;
        }
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageInfo.packageName);
        List<ResolveInfo> resolveList = AssistantApplication.instance.getPackageManager().queryIntentActivities(mainIntent, 0);
        if (resolveList == null || resolveList.size() == 0) {
            return null;
        }
        return resolveList.iterator().next();
    }

    /**
     * The returned request targets QueryTask at priority 1. The QueryMessage holding both
     * arguments reaches it only through the RequestCallback.
     */
    public static Request<?> queryMessage(String msgId, String arg) {
        QueryMessage task = new QueryMessage(msgId, arg);
        Request.Builder builder = Request.builder(QueryTask.class);
        builder.priority = 1;
        builder.setCallback(new RequestCallback(task));
        return builder.build();
    }
}
