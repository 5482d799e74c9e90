/*
 * Jackson-mapped bean for one item, holding item code and description, hospital name, instruction
 * and warning lines and a ticket date. A parallel set of voice-prefixed fields sits alongside the
 * display ones, and a DrugDoc and a list of DrugVideo objects are nested in it. Nothing here ties
 * the display arrays to their voice counterparts, so this class does not keep their lengths equal.
 */
package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DispOrderItem implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private DrugDoc drugDoc;
	private List<DrugVideo> drugVideoList;
	private String hospName;
	/**
	 * Arrays are stored and returned by reference, so a caller that edits an array taken from a
	 * getter changes this object's state.
	 */
	private String[] instructions;
	private String itemCode;
	private String itemDesc;
	/**
	 * Held by reference like the arrays. The JSON date format it accepts depends on the
	 * ObjectMapper configuration the caller uses.
	 */
	private Date ticketDate;
	private String voiceHospName;
	private String[] voiceInstructions;
	private String voiceItemDesc;
	private String[] voiceWarnings;
	private String[] warnings;
	
	public DrugDoc getDrugDoc() {
		return drugDoc;
	}
	public List<DrugVideo> getDrugVideoList() {
		return drugVideoList;
	}
	public String getHospName() {
		return hospName;
	}
	public String[] getInstructions() {
		return instructions;
	}
	public String getItemCode() {
		return itemCode;
	}
	public String getItemDesc() {
		return itemDesc;
	}
	public Date getTicketDate() {
		return ticketDate;
	}
	public String getVoiceHospName() {
		return voiceHospName;
	}
	public String[] getVoiceInstructions() {
		return voiceInstructions;
	}
	public String getVoiceItemDesc() {
		return voiceItemDesc;
	}
	public String[] getVoiceWarnings() {
		return voiceWarnings;
	}
	public String[] getWarnings() {
		return warnings;
	}
	public void setDrugDoc(DrugDoc drugDoc) {
		this.drugDoc = drugDoc;
	}
	public void setDrugVideoList(List<DrugVideo> drugVideoList) {
		this.drugVideoList = drugVideoList;
	}
	public void setHospName(String hospName) {
		this.hospName = hospName;
	}
	public void setInstructions(String[] instructions) {
		this.instructions = instructions;
	}
	public void setItemCode(String itemCode) {
		this.itemCode = itemCode;
	}
	public void setItemDesc(String itemDesc) {
		this.itemDesc = itemDesc;
	}
	public void setTicketDate(Date ticketDate) {
		this.ticketDate = ticketDate;
	}
	public void setVoiceHospName(String voiceHospName) {
		this.voiceHospName = voiceHospName;
	}
	public void setVoiceInstructions(String[] voiceInstructions) {
		this.voiceInstructions = voiceInstructions;
	}
	public void setVoiceItemDesc(String voiceItemDesc) {
		this.voiceItemDesc = voiceItemDesc;
	}
	public void setVoiceWarnings(String[] voiceWarnings) {
		this.voiceWarnings = voiceWarnings;
	}
	public void setWarnings(String[] warnings) {
		this.warnings = warnings;
	}
}
