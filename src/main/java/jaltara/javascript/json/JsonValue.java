/*
 * Represents one JSON node as a type tag plus a payload: scalars sit in value, object members in a
 * HashMap and array items in a list, both created on first use. Typed getters coerce the payload
 * to a fallback instead of throwing, and member getters add defaults for absent names. write
 * renders the tree recursively with one space per nesting level and CRLF line breaks, and toString
 * starts it at level zero.
 */
package jaltara.javascript.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jaltara.tools.JsTools;
import jaltara.tools.StringTools;

public class JsonValue implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared instance for every null; it is the only caller of the private no-argument
	 * constructor.
	 */
	public static JsonValue NULL = new JsonValue();

	private Object value;
	private JsonValueType type;

	private Map<String, JsonValue> members;
	private List<JsonValue> array;

	public JsonValueType getValueType() {
		return type;
	}

	private JsonValue() {
		this.value = null;
		this.type = JsonValueType.NullValue;
	}

	public JsonValue(String v) {
		this.value = v;
		this.type = JsonValueType.StringValue;
	}

	public JsonValue(int v) {
		this.value = v;
		this.type = JsonValueType.NumericValue;
	}

	public JsonValue(double v) {
		this.value = v;
		this.type = JsonValueType.NumericValue;
	}

	public JsonValue(boolean v) {
		this.value = v;
		this.type = JsonValueType.BooleanValue;
	}

	/**
	 * Used for Object and Array nodes, whose storage is created on the first member or item.
	 */
	public JsonValue(JsonValueType type) {
		this.value = null;
		this.type = type;
	}

	public String getStringValue() {
		return this.value == null ? null : this.value.toString();
	}

	/**
	 * Numbers truncate through intValue, so 3.7 gives 3; an unparsable string or any other payload
	 * gives 0.
	 */
	public int getIntValue() {
		if (this.value instanceof Number) {
			return ((Number) this.value).intValue();
		}

		if (this.value instanceof String) {
			try {
				return Integer.parseInt(this.value.toString());
			} catch (Exception ex) {
				return 0;
			}
		}

		return 0;
	}

	/**
	 * Falls back to NaN rather than 0, unlike getIntValue.
	 */
	public double getDoubleValue() {
		if (this.value instanceof Number) {
			return ((Number) this.value).doubleValue();
		}

		if (this.value instanceof String) {
			try {
				return Double.parseDouble(this.value.toString());
			} catch (Exception ex) {
				return Double.NaN;
			}
		}

		return Double.NaN;
	}

	public boolean getBooleanValue() {
		if (this.value instanceof Boolean) {
			return (Boolean) this.value;
		}

		if (this.value instanceof String) {
			return StringTools.isTrue(this.value.toString());
		}

		return false;

	}

	private Map<String, JsonValue> getValueMap() {
		if (this.members == null) {
			this.members = new HashMap<String, JsonValue>();
		}

		return this.members;
	}

	public JsonValue getMember(String name) {
		return this.members == null ? null : this.members.get(name);
	}

	public void setMember(String name, JsonValue value) {
		this.getValueMap().put(name, value);
	}

	public void removeMember(String name) {
		if (this.members != null) {
			this.members.remove(name);
		}
	}

	/**
	 * With members present this returns the map's live key view, so removing a name from it also
	 * removes the member; otherwise it returns a fresh empty list that is not kept.
	 */
	public Collection<String> getMemberNames() {
		if (this.members == null) {
			return new ArrayList<String>();
		}

		return this.getValueMap().keySet();
	}

	public void clearMembers() {
		this.members = null;
	}

	public String getStringMember(String name) {
		JsonValue v = this.getMember(name);
		if (v == null) {
			return null;
		}

		return v.getStringValue();
	}

	public int getIntMember(String name) {
		JsonValue v = this.getMember(name);
		if (v == null) {
			return 0;
		}

		return v.getIntValue();
	}

	/**
	 * An absent member gives 0.0, while a present non-numeric one gives NaN.
	 */
	public double getDoubleMember(String name) {
		JsonValue v = this.getMember(name);
		if (v == null) {
			return 0.0;
		}

		return v.getDoubleValue();
	}

	public boolean getBooleanMember(String name) {
		JsonValue v = this.getMember(name);
		if (v == null) {
			return false;
		}

		return v.getBooleanValue();
	}

	/**
	 * Creates the list even on reads, so size() on a non-array returns 0 and get on it throws for
	 * any index.
	 */
	public List<JsonValue> getValueList() {
		if (this.array == null) {
			this.array = new ArrayList<JsonValue>();
		}

		return this.array;
	}

	public void add(JsonValue value) {
		this.getValueList().add(value);
	}

	public void remove(int index) {
		this.getValueList().remove(index);
	}

	public JsonValue get(int index) {
		return this.getValueList().get(index);
	}

	public void set(int index, JsonValue value) {
		this.getValueList().set(index, value);
	}

	public int size() {
		return this.getValueList().size();
	}

	public void clearList() {
		this.array = null;
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		this.write(sb, 0);
		return sb.toString();
	}

	private static void writeIndent(StringBuilder sb, int level) {
		for (int i = 0; i < level; i++) {
			sb.append(' ');
		}
	}

	private static void writeString(StringBuilder sb, String str) {
		sb.append('"');
		sb.append(JsTools.jsEncode(str, '"'));
		sb.append('"');
	}

	public void write(StringBuilder sb, int indentLevel) {
		switch (this.type) {
		case Array:
			writeIndent(sb, indentLevel);
			sb.append("[\r\n");
			for (int i = 0; i < this.size(); i++) {
				if (i > 0) {
					sb.append(',');
					sb.append("\r\n");
				}

				this.get(i).write(sb, indentLevel + 1);
			}
			sb.append("\r\n");
			writeIndent(sb, indentLevel);
			// Closing brackets end with CRLF, so when a nested array or object is followed by a
			// sibling, the separating comma lands on its own line.
			sb.append("]\r\n");
			break;

		case BooleanValue:
			writeIndent(sb, indentLevel);
			sb.append(this.getBooleanValue() ? "true" : "false");
			break;

		case NullValue:
			writeIndent(sb, indentLevel);
			sb.append("null");
			break;

		// Members come out in HashMap iteration order, not insertion order.
		case Object: {
			writeIndent(sb, indentLevel);
			sb.append("{\r\n");
			int c = 0;
			for (String field : this.getMemberNames()) {
				if (c++ > 0) {
					sb.append(',');
					sb.append("\r\n");
				}

				writeIndent(sb, indentLevel + 1);
				writeString(sb, field);
				sb.append(':');
				// The value is written with its own indent, so those spaces land after the colon:
				// member a holding 1 at level 0 prints one space, the quoted name, a colon and one
				// more space before 1.
				this.getMember(field).write(sb, indentLevel + 1);
			}
			sb.append("\r\n");
			writeIndent(sb, indentLevel);
			sb.append("}\r\n");
		}
			break;

		// An int prints as 5 and a double as 5.0, following toString of the boxed payload.
		case NumericValue:
			writeIndent(sb, indentLevel);
			sb.append(this.value.toString());
			break;

		case StringValue:
			writeIndent(sb, indentLevel);
			writeString(sb, this.getStringValue());
			break;

		default:
			throw new UnsupportedOperationException("Unsupported type "
					+ this.type);
		}
	}
}
