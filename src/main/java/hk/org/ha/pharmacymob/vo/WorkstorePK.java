/*
 * Composite key of hospital code and workstore code with value equality. It converts to and from a
 * single string joined by an underscore.
 */
package hk.org.ha.pharmacymob.vo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown=true)
public class WorkstorePK implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String hospCode;
	private String workstoreCode;
	
	/**
	 * Splits on "_" and takes the first two pieces: "H1_W2" gives hospCode H1 and workstoreCode
	 * W2. A string with no underscore throws ArrayIndexOutOfBoundsException at comps[1], and extra
	 * pieces are dropped, so codes that contain "_" do not survive asString and back.
	 */
	public WorkstorePK(String id) {
		String[] comps = id.split("_");
		this.hospCode = comps[0];
		this.workstoreCode = comps[1];
	}
	
	public WorkstorePK(String hospCode, String workstoreCode) {
		this.hospCode = hospCode;
		this.workstoreCode = workstoreCode;
	}
	
	public String asString() {
		return hospCode+"_"+workstoreCode;
	}
	
	@Override
	public boolean equals(Object obj) 
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class check, so a subclass instance never compares equal to a WorkstorePK.
		if (WorkstorePK.class != obj.getClass())
			return false;
		WorkstorePK other = (WorkstorePK) obj;
		if (hospCode == null) {
			if (other.hospCode != null)
				return false;
		} 
		else if (!hospCode.equals(other.hospCode))
			return false;
		if (workstoreCode == null) {
			if (other.workstoreCode != null)
				return false;
		} 
		else if (!workstoreCode.equals(other.workstoreCode))
			return false;
		return true;
	}
	
	public String getHospCode() {
		return hospCode;
	}
	public String getWorkstoreCode() {
		return workstoreCode;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the same two fields that equals compares using a prime of 31, hashing null as
		// 0, so equal keys always share a hash.
		result = prime * result
				+ ((hospCode == null) ? 0 : hospCode.hashCode());
		result = prime * result
				+ ((workstoreCode == null) ? 0 : workstoreCode.hashCode());
		return result;
	}
	
	public void setHospCode(String hospCode) {
		this.hospCode = hospCode;
	}
	public void setWorkstoreCode(String workstoreCode) {
		this.workstoreCode = workstoreCode;
	}
}
