/*
 * Jackson-mapped bean for one link entry with a name, a hyperlink and a url. Name and hyperlink
 * each have a Tc counterpart; url does not. InfoLinks groups these entries into a list.
 */
package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class InfoLink implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String hyperlink;
	private String hyperlinkTc;
	private String name;
	private String nameTc;
	/**
	 * Only url has no Tc pair. Hyperlink and url are separate fields, and nothing here relates one
	 * to the other.
	 */
	private String url;
	
	public String getHyperlink() {
		return hyperlink;
	}
	public String getHyperlinkTc() {
		return hyperlinkTc;
	}
	public String getName() {
		return name;
	}
	public String getNameTc() {
		return nameTc;
	}
	public String getUrl() {
		return url;
	}
	public void setHyperlink(String hyperlink) {
		this.hyperlink = hyperlink;
	}
	public void setHyperlinkTc(String hyperlinkTc) {
		this.hyperlinkTc = hyperlinkTc;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNameTc(String nameTc) {
		this.nameTc = nameTc;
	}
	public void setUrl(String url) {
		this.url = url;
	}
}
