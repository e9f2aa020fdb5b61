/*
 * Holds binding limits and counts as plain strings, with getters, setters and a toString that
 * prints each field; nothing here parses the counts or checks them against each other.
 */
package com.drarorel.cpad.bean;

public class BindInfo {
	/**
	 * Each field name starts with a capital letter and each setter parameter starts lowercase, so
	 * the setters assign without this and no shadowing occurs.
	 */
	private String AllowBinding;//是否允许绑定（1可以  0 不可以）
	private String MaxTerminalNumber;//允许绑定的最大数量
	private String BindedTerminalNumber;//已经绑定的数量
	private String MaxUnbindingNumber;//允许解绑的最大数量
	private String UsableUnbindlingNumber;//可用解绑的数量
	public String getAllowBinding() {
		return AllowBinding;
	}
	public void setAllowBinding(String allowBinding) {
		AllowBinding = allowBinding;
	}
	public String getMaxTerminalNumber() {
		return MaxTerminalNumber;
	}
	public void setMaxTerminalNumber(String maxTerminalNumber) {
		MaxTerminalNumber = maxTerminalNumber;
	}
	public String getBindedTerminalNumber() {
		return BindedTerminalNumber;
	}
	public void setBindedTerminalNumber(String bindedTerminalNumber) {
		BindedTerminalNumber = bindedTerminalNumber;
	}
	public String getMaxUnbindingNumber() {
		return MaxUnbindingNumber;
	}
	public void setMaxUnbindingNumber(String maxUnbindingNumber) {
		MaxUnbindingNumber = maxUnbindingNumber;
	}
	public String getUsableUnbindlingNumber() {
		return UsableUnbindlingNumber;
	}
	public void setUsableUnbindlingNumber(String usableUnbindlingNumber) {
		UsableUnbindlingNumber = usableUnbindlingNumber;
	}
	/**
	 * Builds one line such as BindInfo [AllowBinding=1, ...] with the five fields in declaration
	 * order; a null field prints as null.
	 */
	@Override
	public String toString() {
		return "BindInfo [AllowBinding=" + AllowBinding
				+ ", MaxTerminalNumber=" + MaxTerminalNumber
				+ ", BindedTerminalNumber=" + BindedTerminalNumber
				+ ", MaxUnbindingNumber=" + MaxUnbindingNumber
				+ ", UsableUnbindlingNumber=" + UsableUnbindlingNumber + "]";
	}
	
	
	
}
