/*
 * Plain Jackson-mapped bean holding two version strings. Unknown JSON properties are skipped on
 * read, so extra fields in a payload do not fail deserialization.
 */
package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AppVersion implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both fields stay null until a setter or Jackson fills them; no parsing or comparison of the
	 * strings happens here.
	 */
	private String compatibleVersion;
	private String latestVersion;


	public String getCompatibleVersion() {
		return compatibleVersion;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public void setCompatibleVersion(String compatibleVersion) {
		this.compatibleVersion = compatibleVersion;
	}

	public void setLatestVersion(String latestVersion) {
		this.latestVersion = latestVersion;
	}
}
