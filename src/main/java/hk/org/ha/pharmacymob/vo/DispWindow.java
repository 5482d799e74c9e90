/*
 * Jackson-mapped bean for one window within a DispBoard, identified by issue window number and
 * section number, holding the Ticket entries under it.
 */
package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

@JsonIgnoreProperties(ignoreUnknown=true)
public class DispWindow implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Integer issueWindowNum;
	private Integer sectionNum;
	/**
	 * Starts as an empty ArrayList, so callers can add tickets before any set. It becomes null
	 * only if setTickets, or JSON with an explicit null, passes null in.
	 */
	private Collection<Ticket> tickets = new ArrayList<Ticket>();
	
	public Integer getIssueWindowNum() {
		return issueWindowNum;
	}
	public Integer getSectionNum() {
		return sectionNum;
	}
	public Collection<Ticket> getTickets() {
		return tickets;
	}
	public void setIssueWindowNum(Integer issueWindowNum) {
		this.issueWindowNum = issueWindowNum;
	}
	public void setSectionNum(Integer sectionNum) {
		this.sectionNum = sectionNum;
	}
	public void setTickets(Collection<Ticket> tickets) {
		this.tickets = tickets;
	}
}
