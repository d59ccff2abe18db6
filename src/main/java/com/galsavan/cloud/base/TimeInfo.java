/*
 * Holds a time as a Long value and as a year-and-month string, each with a getter and a setter.
 */
package com.galsavan.cloud.base;

public class TimeInfo {
	protected  Long timeLongFormat;  //时间的Long型
	protected  String timeOnlyYearAndMonth;
	private  String dataResult = null;
	
	public Long getTimeLongFormat() {
		return timeLongFormat;
	}

	public void setTimeLongFormat(Long timeLongFormat) {
		this.timeLongFormat = timeLongFormat;
	}
	
	public String getTimeOnlyYearAndMonth() {
		return timeOnlyYearAndMonth;
	}

	public void setTimeOnlyYearAndMonth(String timeOnlyYearAndMonth) {
		this.timeOnlyYearAndMonth = timeOnlyYearAndMonth;
	}
	
}
