/*
 * Tags which payload a JsonValue carries; write switches on it.
 */
package jaltara.javascript.json;

public enum JsonValueType {
	Object, Array,

	NullValue, BooleanValue, StringValue, NumericValue,
}
