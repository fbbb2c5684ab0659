/*
 * Mutable bean for one case event. fastjson creates it through the implicit no-argument
 * constructor and fills each field through its setter, matching JSON keys to the bean property
 * names. Renaming a getter or setter therefore changes which JSON key it binds to.
 */
package com.galsavio.domin;

/**
 * 案卷事件，filled by fastjson.
 */
public class EventList {

	private String eventId;//案卷编号
	private String eventCategoryLarge;//大类
	private String eventCategorySmall;//小类
	private String description;//描述
	private String location;//地址

	public String getEventId() {
		return eventId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public String getEventCategoryLarge() {
		return eventCategoryLarge;
	}
	public void setEventCategoryLarge(String eventCategoryLarge) {
		this.eventCategoryLarge = eventCategoryLarge;
	}
	public String getEventCategorySmall() {
		return eventCategorySmall;
	}
	public void setEventCategorySmall(String eventCategorySmall) {
		this.eventCategorySmall = eventCategorySmall;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
}
