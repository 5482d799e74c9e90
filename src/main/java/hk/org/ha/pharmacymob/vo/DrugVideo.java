package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Unknown JSON fields are ignored. url is parsed as the video's URI.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class DrugVideo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String name;
	private String url;
	
	public String getName() {
		return name;
	}
	public String getUrl() {
		return url;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
