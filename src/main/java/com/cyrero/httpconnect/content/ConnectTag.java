/*
 * Labels the steps of a connection flow, each with a name and a numeric code.
 */
package com.cyrero.httpconnect.content;

public enum ConnectTag {

	TAG_ERROR("fail", 0), TAG_LUCI("luci", 1), TAG_SELECT("select", 2), TAG_CONNET("connet",
			3), TAG_VERIFY_CONNET("verify connct", 4), TAG_VERIFY_CONNECTING(
			"verify connecting",5),TAG_CHECK_CONNECT_STATUS("check connect status",6), TAG_JOIN("join", 7);

	private String name;
	/**
	 * Codes run from 0 to 7 in declaration order.
	 */
	private int code;

	private ConnectTag(String name, int code) {
		this.name = name;
		this.code = code;
	}

	/**
	 * Builds the code, an underscore, then the name; for example, TAG_JOIN gives "7_join".
	 */
	public String toString() {
		// code作为name属性值的前缀
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(code).append("_").append(name);
		return strBuilder.toString();
	}
}
