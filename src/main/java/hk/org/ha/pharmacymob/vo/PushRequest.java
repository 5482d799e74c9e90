/*
 * Jackson-mapped bean for one request. It carries ticket identity (prefix, number, date), an issue
 * window number, a status with two sort sequences, and the Workstore it belongs to. PushRequests
 * collects these into a list.
 */
package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PushRequest implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private Long id;
	private Integer issueWindowNum;
	private String status;
	private Integer statusSortSeq;
	/**
	 * The field name starts with a capital S, but the accessors are getStatusSortSeqNew and
	 * setStatusSortSeqNew, so Jackson binds it through them as statusSortSeqNew. The setter
	 * assigns without this because the parameter name differs in case.
	 */
	private Integer StatusSortSeqNew;
	private Date ticketDate;
	private Integer ticketNum;
	private String ticketPrefix;
	/**
	 * The nested Workstore is read through its own Jackson mapping, so its JsonIgnore fields such
	 * as id and displayName are never filled from JSON.
	 */
	private Workstore workstore;
	
	public Long getId() {
		return id;
	}
	public Integer getIssueWindowNum() {
		return issueWindowNum;
	}
	public String getStatus() {
		return status;
	}
	public Integer getStatusSortSeq() {
		return statusSortSeq;
	}
	public Integer getStatusSortSeqNew() {
		return StatusSortSeqNew;
	}
	public Date getTicketDate() {
		return ticketDate;
	}
	public Integer getTicketNum() {
		return ticketNum;
	}
	public String getTicketPrefix() {
		return ticketPrefix;
	}
	public Workstore getWorkstore() {
		return workstore;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public void setIssueWindowNum(Integer issueWindowNum) {
		this.issueWindowNum = issueWindowNum;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setStatusSortSeq(Integer statusSortSeq) {
		this.statusSortSeq = statusSortSeq;
	}
	public void setStatusSortSeqNew(Integer statusSortSeqNew) {
		StatusSortSeqNew = statusSortSeqNew;
	}
	public void setTicketDate(Date ticketDate) {
		this.ticketDate = ticketDate;
	}
	public void setTicketNum(Integer ticketNum) {
		this.ticketNum = ticketNum;
	}
	public void setTicketPrefix(String ticketPrefix) {
		this.ticketPrefix = ticketPrefix;
	}
	public void setWorkstore(Workstore workstore) {
		this.workstore = workstore;
	}
}
