/*
 * Jackson-mapped bean for a workstore, holding its codes, bilingual name, address, remark and
 * service hours, location and contact. Fields marked JsonIgnore are local state never read from or
 * written to JSON: a lazily built WorkstorePK id, a cached display name, and a history flag and
 * sequence. getDisplayName picks name or nameTc from the Context's locale and caches that choice.
 * getId builds its key from hospCode and workstoreCode on first call.
 */
package hk.org.ha.pharmacymob.vo;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import hk.org.ha.pharmacymob.common.LocaleHelper;

import java.io.Serializable;
import java.util.Locale;

@JsonIgnoreProperties(ignoreUnknown=true)
public class Workstore implements Serializable 
{
	private static final long serialVersionUID = 1L;

	private String address;
	private String addressTc;
	private String area;
	private Integer contact;
	private String hospCode;
	private String imageUrl;
	private Double latitude;
	private Double longitude;
	private String name;
	private String nameTc;
	private String remark;
	private String remarkTc;
	/**
	 * Still mapped from JSON through its getter and setter, since the Deprecated marker has no
	 * effect on Jackson.
	 */
	@Deprecated
	private Integer sortSeq;
	private String serviceHour;
	private String serviceHourTc;
	private String workstoreCode;
	
	/**
	 * Cached key; stays null until getId first runs.
	 */
	@JsonIgnore
	private WorkstorePK id;
	/**
	 * Holds the last name chosen by getDisplayName, or whatever setDisplayName stored.
	 */
	@JsonIgnore
	private String displayName;
	@JsonIgnore
	private boolean history = false;
	@JsonIgnore
	private int historySeq = 0;
	
	public Workstore() {
	}
	
	/**
	 * Sets only the two codes that getId keys on; all other fields stay null.
	 */
	public Workstore(String hospCode, String workstoreCode) {
		this.hospCode = hospCode;
		this.workstoreCode = workstoreCode;
	}

	public String getAddress() {
		return address;
	}
	public String getAddressTc() {
		return addressTc;
	}
	public String getArea() {
		return area;
	}
	public Integer getContact() {
		return contact;
	}
	/**
	 * For locale language "en" it stores name, and for "zh" it stores nameTc, then returns the
	 * cached field. Any other language keeps the previous value, so a cache never set returns
	 * null. Example: under "zh" with nameTc set, it returns nameTc even if name is empty.
	 */
	public String getDisplayName(Context context) {
		Locale locale = LocaleHelper.getLocale(context.getResources().getConfiguration());
		if ("en".equals(locale.getLanguage()))
			setDisplayName(getName());
		else if ("zh".equals(locale.getLanguage()))
			setDisplayName(getNameTc());
		return displayName;
	}
	public int getHistorySeq() {
		return historySeq;
	}
	public String getHospCode() {
		return hospCode;
	}
	public WorkstorePK getId() {
		// The key is built once from the current codes and then reused. Calling setHospCode or
		// setWorkstoreCode after the first getId leaves the returned key holding the old values.
		if (id == null)
			id = new WorkstorePK(hospCode, workstoreCode);
		return id;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public Double getLatitude() {
		return latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public String getName() {
		return name;
	}
	public String getNameTc() {
		return nameTc;
	}
	
	public String getRemark() {
		return remark;
	}
	public String getRemarkTc() {
		return remarkTc;
	}
	public String getServiceHour() {
		return serviceHour;
	}
	public String getServiceHourTc() {
		return serviceHourTc;
	}
	@Deprecated
	public Integer getSortSeq() {
		return sortSeq;
	}
	public String getWorkstoreCode() {
		return workstoreCode;
	}
	public boolean isHistory() {
		return history;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setAddressTc(String addressTc) {
		this.addressTc = addressTc;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public void setContact(Integer contact) {
		this.contact = contact;
	}
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	public void setHistory(boolean history) {
		this.history = history;
	}
	public void setHistorySeq(int historySeq) {
		this.historySeq = historySeq;
	}
	public void setHospCode(String hospCode) {
		this.hospCode = hospCode;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setNameTc(String nameTc) {
		this.nameTc = nameTc;
	}
	
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public void setRemarkTc(String remarkTc) {
		this.remarkTc = remarkTc;
	}
	public void setServiceHour(String serviceHour) {
		this.serviceHour = serviceHour;
	}
	public void setServiceHourTc(String serviceHourTc) {
		this.serviceHourTc = serviceHourTc;
	}	
	@Deprecated
	public void setSortSeq(Integer sortSeq) {
		this.sortSeq = sortSeq;
	}
	public void setWorkstoreCode(String workstoreCode) {
		this.workstoreCode = workstoreCode;
	}
}
