/*
 * Jackson-mapped bean carrying a numeric code together with message and extra strings.
 */
package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ReturnResult implements Serializable 
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Primitive int, so a code missing from the JSON leaves it 0 rather than null.
	 */
	private int code;
	private String extra;
	private String message;
	
	
	public int getCode() {
		return code;
	}
	public String getExtra() {
		return extra;
	}
	public String getMessage() {
		return message;
	}
	public void setCode(int code) {
		this.code = code;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
