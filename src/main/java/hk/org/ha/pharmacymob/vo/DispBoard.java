/*
 * Jackson-mapped bean describing a board as a collection of DispWindow entries, tagged with a
 * hospital code, a workstore code and a reload interval. Each DispWindow carries its own Ticket
 * list, so one read builds the whole tree.
 */
package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Collection;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DispBoard implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Unlike DispWindow.tickets, this starts null rather than empty.
	 */
	private Collection<DispWindow> dispWindows;
	private String hospCode;
	/**
	 * Boxed Integer, so an absent value reads as null rather than zero, and callers must
	 * null-check before unboxing.
	 */
	private Integer reloadInterval;
	private String workstoreCode;
	
	public Collection<DispWindow> getDispWindows() {
		return dispWindows;
	}
	public String getHospCode() {
		return hospCode;
	}
	public Integer getReloadInterval() {
		return reloadInterval;
	}
	public String getWorkstoreCode() {
		return workstoreCode;
	}
	public void setDispWindows(Collection<DispWindow> dispWindows) {
		this.dispWindows = dispWindows;
	}
	public void setHospCode(String hospCode) {
		this.hospCode = hospCode;
	}
	public void setReloadInterval(Integer reloadInterval) {
		this.reloadInterval = reloadInterval;
	}
	public void setWorkstoreCode(String workstoreCode) {
		this.workstoreCode = workstoreCode;
	}
}
