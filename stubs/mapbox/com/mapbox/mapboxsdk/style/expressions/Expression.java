/*
 * Stand-in for the MapLibre/Mapbox map renderer (com.mapbox.mapboxsdk), which needs native code
 * and cannot run on the JVM. An expression is an operator with its arguments (expressions or
 * plain values); toString gives it in the style JSON form, e.g. ["get","mag"]. evaluate works out
 * its value for one feature, as queryRenderedFeatures needs it for filters and symbol contents:
 * numbers come out as Double, a missing property as null.
 */
package com.mapbox.mapboxsdk.style.expressions;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.mapbox.geojson.Feature;

import java.util.Objects;

public class Expression {

    private final String operator;
    private final Object[] arguments;

    private Expression(String operator, Object... arguments) {
        this.operator = operator;
        this.arguments = arguments;
    }

    @NonNull
    public static Expression get(@NonNull String key) {
        return new Expression("get", key);
    }

    @NonNull
    public static Expression has(@NonNull String key) {
        return new Expression("has", key);
    }

    @NonNull
    public static Expression literal(@NonNull Number number) {
        return new Expression("literal", number);
    }

    @NonNull
    public static Expression literal(boolean bool) {
        return new Expression("literal", bool);
    }

    @NonNull
    public static Expression toNumber(@NonNull Expression input) {
        return new Expression("to-number", input);
    }

    @NonNull
    public static Expression toColor(@NonNull Expression input) {
        return new Expression("to-color", input);
    }

    @NonNull
    public static Expression toString(@NonNull Expression input) {
        return new Expression("to-string", input);
    }

    @NonNull
    public static Expression division(@NonNull Expression first, @NonNull Expression second) {
        return new Expression("/", first, second);
    }

    @NonNull
    public static Expression gte(@NonNull Expression compareOne, @NonNull Expression compareTwo) {
        return new Expression(">=", compareOne, compareTwo);
    }

    @NonNull
    public static Expression lt(@NonNull Expression compareOne, @NonNull Expression compareTwo) {
        return new Expression("<", compareOne, compareTwo);
    }

    @NonNull
    public static Expression eq(@NonNull Expression compareOne, @NonNull String compareTwo) {
        return new Expression("==", compareOne, compareTwo);
    }

    @NonNull
    public static Expression all(@NonNull Expression... input) {
        return new Expression("all", (Object[]) input);
    }

    /** condition, value, condition, value, ..., fallback value */
    @NonNull
    public static Expression switchCase(@NonNull Expression... input) {
        return new Expression("case", (Object[]) input);
    }

    /** The value of this expression for the feature. */
    @Nullable
    public Object evaluate(@NonNull Feature feature) {
        switch (operator) {
            case "get":
                // A property that holds an object or array comes back here as its JSON text, while
                // the style spec's get gives the object or array itself.
                return valueOf(feature.getProperty((String) arguments[0]));
            case "has":
                return feature.hasProperty((String) arguments[0]);
            case "literal":
                return arguments[0] instanceof Number ? ((Number) arguments[0]).doubleValue() : arguments[0];
            case "to-number":
                // A string that is no number, or an object, gives 0 here; in the style spec that
                // input makes the expression an evaluation error.
                return toDouble(argument(0, feature));
            case "to-color":
                // The value passes through unparsed, while the spec's to-color turns a colour
                // string into a colour and fails on anything else.
                return argument(0, feature);
            case "to-string":
                return asText(argument(0, feature));
            case "/":
                return toDouble(argument(0, feature)) / toDouble(argument(1, feature));
            case ">=":
            case "<":
                Object one = argument(0, feature);
                Object two = argument(1, feature);
                // Two strings always compare false here, while the spec compares strings
                // lexicographically and only needs both sides to be of the same type.
                if (!(one instanceof Double) || !(two instanceof Double)) {
                    return false;
                }
                int comparison = ((Double) one).compareTo((Double) two);
                return operator.equals(">=") ? comparison >= 0 : comparison < 0;
            case "==":
                return Objects.equals(argument(0, feature), argument(1, feature));
            case "all":
                for (int i = 0; i < arguments.length; i++) {
                    if (!Boolean.TRUE.equals(argument(i, feature))) {
                        return false;
                    }
                }
                return true;
            case "case":
                for (int i = 0; i + 1 < arguments.length; i += 2) {
                    if (Boolean.TRUE.equals(argument(i, feature))) {
                        return argument(i + 1, feature);
                    }
                }
                return argument(arguments.length - 1, feature);
            default:
                throw new IllegalStateException(operator);
        }
    }

    private Object argument(int index, Feature feature) {
        Object argument = arguments[index];
        return argument instanceof Expression ? ((Expression) argument).evaluate(feature) : argument;
    }

    private static Object valueOf(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (!element.isJsonPrimitive()) {
            return element.toString();
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isNumber()) {
            return primitive.getAsDouble();
        }
        return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
    }

    private static double toDouble(Object value) {
        if (value instanceof Double) {
            return (Double) value;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        try {
            return value == null ? 0 : Double.parseDouble(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // 12.0 is written as "12"
    private static String asText(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value) && !((Double) value).isInfinite()) {
            return String.valueOf(((Double) value).longValue());
        }
        return value.toString();
    }

    @NonNull
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder("[\"").append(operator).append('"');
        for (Object argument : arguments) {
            text.append(',');
            text.append(argument instanceof String ? "\"" + argument + "\"" : String.valueOf(argument));
        }
        return text.append(']').toString();
    }
}
