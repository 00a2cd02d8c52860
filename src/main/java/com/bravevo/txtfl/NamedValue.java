/*
 * Pairs a name with a string value, both starting empty; fromNames builds one pair per given name,
 * in the same order, with each value empty.
 */
package com.bravevo.txtfl;

/**Simple class for name/value information
*/
public class NamedValue {
	private String name = "";
	private String value = "";
	
	public NamedValue() {
		
	}
	public NamedValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
	public static NamedValue[] fromNames(String[] nameSet) {
		// The result has the input's length, so an empty name array gives an empty result.
		NamedValue[] namedValues = new NamedValue[nameSet.length];
		for (int i = 0; i < namedValues.length; i++) {
			namedValues[i] = new NamedValue(nameSet[i], "");
		}
		return namedValues;
	}
	public String getName() {
		return name;
	}
	public String getValue() {
		return value;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
