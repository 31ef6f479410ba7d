package cn.sylevan.common.util;

/**
 * One query parameter. Pairs sort by name, then by value, as a signed query needs them.
 */
public class NameValuePair implements Comparable<NameValuePair> {

	private final String name;
	private final String value;

	public NameValuePair(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	@Override
	public int compareTo(NameValuePair another) {
		// Names decide first and values only break ties, e.g. ("a", "2") sorts before ("b", "1").
		// The order is plain case-sensitive String order.
		int result = name.compareTo(another.name);
		return result != 0 ? result : value.compareTo(another.value);
	}
}
