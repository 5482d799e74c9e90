/*
 * Jackson-mapped bean pairing a drug name with an array of display section strings and a matching
 * voice section array; DispOrderItem nests it.
 */
package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DrugDoc implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String drugName;
	private String[] sections;
	private String[] voiceSections;
	
	/**
	 * The no-arg constructor lets Jackson instantiate the bean before calling the setters.
	 */
	public DrugDoc() {
	}
	
	/**
	 * Stores the passed arrays without copying, so later edits to them show through the getters.
	 */
	public DrugDoc(String drugName, String[] sections, String[] voiceSections) {
		this.drugName = drugName;
		this.sections = sections;
		this.voiceSections = voiceSections;
	}

	public String getDrugName() {
		return drugName;
	}
	public String[] getSections() {
		return sections;
	}
	public String[] getVoiceSections() {
		return voiceSections;
	}
	public void setDrugName(String drugName) {
		this.drugName = drugName;
	}
	public void setSections(String[] sections) {
		this.sections = sections;
	}
	public void setVoiceSections(String[] voiceSections) {
		this.voiceSections = voiceSections;
	}
}
