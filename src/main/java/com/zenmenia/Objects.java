/*
 * Holds one element row read from an object workbook: a name, how it is located, and the locator
 * value, set once in the constructor and exposed through getters with no setters.
 */
package com.zenmenia;

public class Objects {

	private String objectName;
	private String objectLocatedBy;
	private String objectLocatorValue;

	public Objects(String objectName, String objectLocatedBy, String objectLocatorValue) {
		this.objectName = objectName;
		this.objectLocatedBy = objectLocatedBy;
		this.objectLocatorValue = objectLocatorValue;
	}

	/**
	 * @return the objectName
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * @return the objectLocatedBy
	 */
	public String getObjectLocatedBy() {
		return objectLocatedBy;
	}

	/**
	 * @return the objectLocatorValue
	 */
	public String getObjectLocatorValue() {
		return objectLocatorValue;
	}


}
