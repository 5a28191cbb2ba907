/*
 * Holds one step row of a test case and checks it on construction. The execute and optional flags
 * must read Y or N in any case, and the input count is parsed as an integer. The input list must
 * match that count unless every input is blank. Getters return the stored values, and toString
 * formats them for logging.
 */
package com.zenmenia;

import java.util.Arrays;
import java.util.InputMismatchException;
import java.util.List;

public class TestStep {
	private boolean isExecuteTestStep;
	private boolean isOptionalStep;
	private String actionKeyword;
	private String objectFileLocation;
	private String objectName;
	private int noOfInputs;
	private List<String> inputs;

	public TestStep(String isExecuteTestStep, String isOptionalStep, String actionKeyword, String objectFileLocation,
			String objectName, String noOfInputs, List<String> inputs) {
		if("Y".equalsIgnoreCase(isExecuteTestStep)) {
			this.isExecuteTestStep = true;
		}
		else if("N".equalsIgnoreCase(isExecuteTestStep)) {
			this.isExecuteTestStep = false;
		}
		else {
			throw new InputMismatchException("Invalid value in column 'Is Execute Test Step?'. It should contain either 'Y' or 'N'");
		}
		if("Y".equalsIgnoreCase(isOptionalStep)) {
			this.isOptionalStep = true;
		}
		else if("N".equalsIgnoreCase(isOptionalStep)) {
			this.isOptionalStep = false;
		}
		else {
			throw new InputMismatchException("Invalid value in column 'Is Optional Step?'. It should contain either 'Y' or 'N'");
		}
		this.actionKeyword = actionKeyword;
		this.objectFileLocation = objectFileLocation;
		this.objectName = objectName;
		// Integer.parseInt throws NumberFormatException for null or text such as "2.5", so the
		// count cell must hold a whole number; a numeric cell of 2 reaches here as "2".
		this.noOfInputs = Integer.parseInt(noOfInputs);
		// Example: a count of 2 with inputs ["a", null, null] fails, since the size is 3 and a
		// value is present, while a count of 0 with [null, null] is treated as an empty row and
		// stores null inputs.
		if(inputs.size() != this.noOfInputs) {
			boolean isAnyValuePresent = false;
			for(String input : inputs) {
				if(input != null && !input.trim().isEmpty()) {
					isAnyValuePresent = true;
					break;
				}
			}
			if(isAnyValuePresent) {
				throw new InputMismatchException("Count of inputs passed not matched with value passed in 'No of Inputs' column. Value in column : " + noOfInputs + " and Count of Inputs : " + inputs.size());
			}
			else {
				System.out.println("Excel rows are empty so setting null value in inputs");
				inputs = null;
			}
		}
		this.inputs = inputs;
	}

	/**
	 * @return the isExecuteTestStep
	 */
	public boolean isExecuteTestStep() {
		return isExecuteTestStep;
	}

	/**
	 * @return the isOptionalStep
	 */
	public boolean isOptionalStep() {
		return isOptionalStep;
	}

	/**
	 * @return the actionKeyword
	 */
	public String getActionKeyword() {
		return actionKeyword;
	}

	/**
	 * @return the objectFileLocation
	 */
	public String getObjectFileLocation() {
		return objectFileLocation;
	}

	/**
	 * @return the objectName
	 */
	public String getObjectName() {
		return objectName;
	}

	/**
	 * @return the noOfInputs
	 */
	public int getNoOfInputs() {
		return noOfInputs;
	}

	/**
	 * @return the inputs
	 */
	public List<String> getInputs() {
		return inputs;
	}

	@Override
	public String toString() {
		// Inputs print as null when the list was cleared for blank rows, and as a bracketed list
		// otherwise.
		String inputsString = null;
		if(inputs != null) {
			inputsString = Arrays.toString(inputs.toArray());
		}
		String toStr = "Test Step Parameters:\n\tIs Execute Test Step : " + isExecuteTestStep +
				"\n\tIs Optional Step : " + isOptionalStep +
				"\n\tAction Keyword : " + actionKeyword +
				"\n\tObject File Location : " + objectFileLocation +
				"\n\tObject Name : " + objectName +
				"\n\tNo Of Inputs : " + noOfInputs +
				"\n\tInputs : " + inputsString;
		return toStr;
	}
}
