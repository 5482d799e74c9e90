/*
 * Jackson-mapped bean for one ticket holding id, prefix, number and issue date; DispWindow holds a
 * collection of these.
 */
package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Ticket implements Serializable 
{
	private static final long serialVersionUID = 1L;

	/**
	 * Every field is an object type, so any of them is null when absent from the JSON.
	 */
	private Long id;
	private Date issueDate;
	private Integer ticketNum;
	private String ticketPrefix;
	
	public Long getId() {
		return id;
	}
	public Date getIssueDate() {
		return issueDate;
	}
	public Integer getTicketNum() {
		return ticketNum;
	}
	public String getTicketPrefix() {
		return ticketPrefix;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setIssueDate(Date issueDate) {
		this.issueDate = issueDate;
	}
	public void setTicketNum(Integer ticketNum) {
		this.ticketNum = ticketNum;
	}
	public void setTicketPrefix(String ticketPrefix) {
		this.ticketPrefix = ticketPrefix;
	}
}
