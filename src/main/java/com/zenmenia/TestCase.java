/*
 * Holds one test case parsed from the TestCase sheet: its name, a Y/N run flag, the shared
 * parameter map and row count, and its steps keyed by step number. Steps are added one at a time
 * through addTestSteps, which rejects a step number already in use.
 */
package com.zenmenia;

import java.util.HashMap;
import java.util.InputMismatchException;
import java.util.List;
import java.util.Map;

public class TestCase {

	private String testCaseName;
	private boolean isExecuteTestCase;
	private Map<Integer,TestStep> testSteps;
	private int noOfParamRows;
	private Map<String, List<String>> paramMap;

	public TestCase(String testCaseName, String isExecuteTestCase, int noOfParamRows, Map<String, List<String>> paramMap) {
		this.testCaseName = testCaseName;
		this.noOfParamRows = noOfParamRows;
		this.paramMap = paramMap;
		// The run flag is matched case-insensitively, so "y" and "Y" both give true; any other
		// text, such as "Yes", or an empty cell throws InputMismatchException quoting the value.
		if("Y".equalsIgnoreCase(isExecuteTestCase)) {
			this.isExecuteTestCase = true;
		}
		else if("N".equalsIgnoreCase(isExecuteTestCase)) {
			this.isExecuteTestCase = false;
		}
		else {
			throw new InputMismatchException("Invalid value in column 'Is Execute Test Case?'. It should contain either 'Y' or 'N'." + " Value found : " + isExecuteTestCase);
		}
		this.testSteps = new HashMap<Integer, TestStep>();
	}

	public String getTestCaseName() {
		return testCaseName;
	}

	public boolean isExecuteTestCase() {
		return isExecuteTestCase;
	}

	public Map<Integer, TestStep> getTestSteps() {
		return testSteps;
	}

	public void addTestSteps(Integer key, TestStep testStep) throws Exception {
		if(this.testSteps != null && this.testSteps.containsKey(key)) {
			throw new Exception("Step number '" + key + "' already exists for test case : " + testCaseName);
		}
		this.testSteps.put(key, testStep);
	}

	public Map<String, List<String>> getParamMap() {
		return paramMap;
	}

	public int getNoOfParamRows() {
		return noOfParamRows;
	}


}
