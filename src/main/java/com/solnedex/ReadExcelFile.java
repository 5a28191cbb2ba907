/*
 * Loads test data workbooks from the resources folder under the working directory and turns their
 * rows into model objects. getTestCaseDetails reads the Parameters sheet into lists keyed by
 * header, then walks the TestCase sheet, opening a TestCase at each numbered row and adding a
 * TestStep for every row. getObjectDetails reads one sheet into Objects keyed by name. Both choose
 * the POI workbook type by file extension, convert cells through getCellData, and on IOException
 * print it and throw it on; the file and workbook are closed on every path.
 */
package com.solnedex;

import com.zenmenia.Objects;
import com.zenmenia.TestCase;
import com.zenmenia.TestStep;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ReadExcelFile {

	/**
	 * Resolves the user.dir system property to a canonical path, so segments such as . and .. are
	 * removed before file names are appended; it throws if that folder does not exist.
	 */
	public String getBasePath() throws Exception {

		String filePath = System.getProperty("user.dir");
		File wsFolder = new File(filePath);

		if (wsFolder.exists()) {
			return wsFolder.getCanonicalPath();
		} else {
			throw new Exception("Not able to find Workspace path!!");
		}
	}

	public Map<Integer, TestCase> getTestCaseDetails(String fileName) throws Exception {

		Map<Integer, TestCase> returnMap = new HashMap<Integer, TestCase>();
		FileInputStream fis = null;
		Workbook workbook = null;
		try {
			String basePath = getBasePath();
			String filePath = basePath + File.separator + "resources" + File.separator + fileName;
			System.out.println("Current Excel path : " + filePath);
			fis = new FileInputStream(filePath);
			if (fileName.toLowerCase().endsWith("xlsx")) {
				workbook = new XSSFWorkbook(fis);
			} else if (fileName.toLowerCase().endsWith("xls")) {
				workbook = new HSSFWorkbook(fis);
			}

			// Process the parameters here and create a map of it
			Sheet testParametersSheet = workbook.getSheet("Parameters");

			int noOfRowsInParameterSheet = testParametersSheet.getPhysicalNumberOfRows();
			// Row 0 holds the keys, so noOfParamRows is the physical row count minus one; a sheet
			// with a header and three value rows gives 3.
			int noOfParamRows = noOfRowsInParameterSheet - 1;
			Map<String, List<String>> paramMap = new HashMap<>();

			Row headerRow = testParametersSheet.getRow(0);
			int noOfHeaderCells = headerRow.getPhysicalNumberOfCells();
			// Each header cell i becomes a key whose list holds column i from every value row in
			// order, with null for missing or empty cells, so the same index means the same
			// parameter row across keys; a repeated header replaces the earlier list.
			for (int i = 0; i < noOfHeaderCells; i++) {
				Cell keywordCell = headerRow.getCell(i);
				String keyWord = getCellData(keywordCell);
				List<String> keywordValues = new ArrayList<String>();
				for (int rowCounter = 1; rowCounter < noOfRowsInParameterSheet; rowCounter++) {
					Row row = testParametersSheet.getRow(rowCounter);
					Cell valueCell = row.getCell(i);
					String value = getCellData(valueCell);
					keywordValues.add(value);
				}
				paramMap.put(keyWord, keywordValues);
			}

			Sheet testCaseSheet = workbook.getSheet("TestCase");

			int noOfRowsInTestCaseSheet = testCaseSheet.getPhysicalNumberOfRows();

			TestCase testCase = null;
			int testStepCounter = -1;
			String previousTestCaseNumber = null;
			for (int rowCounter = 1; rowCounter < noOfRowsInTestCaseSheet; rowCounter++) {
				Row row = testCaseSheet.getRow(rowCounter);
				int noOfCells = row.getPhysicalNumberOfCells();
				System.out.println("No of cells in row [" + rowCounter + "] are : " + noOfCells);
				String testCaseNumber, testCaseName, isExecuteTestCase;
				Cell testCaseNumberCell = row.getCell(1);
				Cell testCaseNameCell = row.getCell(2);
				Cell isExecuteTestCaseCell = row.getCell(3);

				testCaseNumber = getCellData(testCaseNumberCell);
				testCaseName = getCellData(testCaseNameCell);
				isExecuteTestCase = getCellData(isExecuteTestCaseCell);
				if (isExecuteTestCase != null) {
					isExecuteTestCase = isExecuteTestCase.trim();
				}
				// A row with a number stores the open case under its own number and opens a new
				// one whose step keys restart at 0; blank-number rows add steps to the open case,
				// so the first data row must carry a number.
				if (testCaseNumber != null && !testCaseNumber.isEmpty()) {
					// Add the current test case to map before creating any new
					// test case
					if (testCase != null) {
						System.out.println("Adding test case to Map : " + previousTestCaseNumber);
						// The number cell must yield an integer string; a numeric 3 reaches here
						// as "3" through getCellData, and a repeated number replaces the earlier
						// case in the map.
						returnMap.put(Integer.parseInt(previousTestCaseNumber), testCase);
					}
					previousTestCaseNumber = testCaseNumber;

					testCase = new TestCase(testCaseName, isExecuteTestCase, noOfParamRows, paramMap);
					testStepCounter = 0;
				}

				String isExecuteTestStep, isOptionalStep, actionKeyWord, objectFile, objectName, noOfInputs;
				Cell isExecuteTestStepCell = row.getCell(5);
				Cell isOptionalStepCell = row.getCell(6);
				Cell actionKeyWordCell = row.getCell(7);
				Cell objectFileCell = row.getCell(8);
				Cell objectNameCell = row.getCell(9);
				Cell noOfInputsCell = row.getCell(10);

				isExecuteTestStep = getCellData(isExecuteTestStepCell);
				isOptionalStep = getCellData(isOptionalStepCell);
				actionKeyWord = getCellData(actionKeyWordCell);
				objectFile = getCellData(objectFileCell);
				objectName = getCellData(objectNameCell);
				noOfInputs = getCellData(noOfInputsCell);

				List<String> masterInputs = new ArrayList<String>();
				// Inputs are the cells from column 11 up to and including the row's last cell, with
				// blank or missing cells as null; TestStep checks this list against the count from
				// column 10.
				for (int cellCounter = 11; cellCounter < row.getLastCellNum(); cellCounter++) {
					Cell cell = row.getCell(cellCounter);
					String cellData = getCellData(cell);
					masterInputs.add(cellData);
				}

				TestStep testStep = new TestStep(isExecuteTestStep, isOptionalStep, actionKeyWord, objectFile, objectName, noOfInputs,masterInputs);
				testCase.addTestSteps(testStepCounter, testStep);
				testStepCounter = testStepCounter + 1;
				System.out.println("Added steps for row [" + rowCounter + "]");
				// The last row has no following numbered row to trigger the store above, so the
				// open case is stored here once the final row is processed.
				if (rowCounter + 1 == noOfRowsInTestCaseSheet && testCase != null && previousTestCaseNumber != null) {
					System.out.println("Adding last test case to Map : " + previousTestCaseNumber);
					returnMap.put(Integer.parseInt(previousTestCaseNumber), testCase);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (workbook != null) workbook.close();
			if (fis != null) fis.close();
		}
		return returnMap;
	}

	public Map<String, Objects> getObjectDetails(String fileName) throws Exception {

		Map<String, Objects> returnMap = new HashMap<String, Objects>();
		FileInputStream fis = null;
		Workbook workbook = null;
		try {
			String basePath = getBasePath();
			String filePath = basePath + File.separator + "resources" + File.separator + fileName;
			System.out.println("Current Excel path : " + filePath);
			fis = new FileInputStream(filePath);
			if (fileName.toLowerCase().endsWith("xlsx")) {
				workbook = new XSSFWorkbook(fis);
			} else if (fileName.toLowerCase().endsWith("xls")) {
				workbook = new HSSFWorkbook(fis);
			}
			// Only the first sheet is read; row 0 is a header and each later row gives columns 1
			// to 3 as name, locating method and locator value.
			Sheet sheet = workbook.getSheetAt(0);

			int noOfRows = sheet.getPhysicalNumberOfRows();

			for (int rowCounter = 1; rowCounter < noOfRows; rowCounter++) {

				Row row = sheet.getRow(rowCounter);
				int noOfCells = row.getPhysicalNumberOfCells();
				System.out.println("No of cells in row [" + rowCounter + "] are : " + noOfCells);

				String objectName, objectLocatedBy, objectLocatorValue;
				Cell objectNameCell = row.getCell(1);
				Cell locatedByCell = row.getCell(2);
				Cell locatorValueCell = row.getCell(3);

				objectName = getCellData(objectNameCell);
				objectLocatedBy = getCellData(locatedByCell);
				objectLocatorValue = getCellData(locatorValueCell);

				System.out.println("Creating selenium objects");
				Objects object = new Objects(objectName, objectLocatedBy, objectLocatorValue);
				returnMap.put(objectName, object);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (workbook != null) workbook.close();
			if (fis != null) fis.close();
		}

		System.out.println("No of elements found : " + returnMap.size());

		return returnMap;
	}

	/**
	 * Converts a cell to text or null: null for a missing cell, a blank cell, an empty string or a
	 * type not handled here, so callers test one value for all of these.
	 */
	private String getCellData(Cell cell) {

		String cellData = null;

		// Cells that were never filled in are not created by POI
		if (cell == null) {
			return null;
		}

		switch (cell.getCellType()) {

		case Cell.CELL_TYPE_NUMERIC: {

			if (DateUtil.isCellDateFormatted(cell)) {
				cellData = String.valueOf(cell.getDateCellValue());
			} else {
				// Whole numbers lose the fraction: 5.0 becomes "5" because 5.0 % 1 is 0, while 2.5
				// stays "2.5"; this lets Integer.parseInt read step counts and test case numbers.
				cellData = String.valueOf(cell.getNumericCellValue());
				Double d = new Double(cellData);
				double remainder = d % 1;
				if (remainder == 0) {

					int intValue = d.intValue();
					cellData = String.valueOf(intValue);
				}
			}

		}
			break;
		case Cell.CELL_TYPE_STRING: {
			cellData = String.valueOf(cell.getStringCellValue());
		}
			break;
		case Cell.CELL_TYPE_FORMULA: {
			// Formulas are read by their cached result type; a numeric result keeps its fraction,
			// so 5 comes back as "5.0".
			switch (cell.getCachedFormulaResultType()) {
			case Cell.CELL_TYPE_NUMERIC: {
				cellData = String.valueOf(cell.getNumericCellValue());
			}
				break;
			case Cell.CELL_TYPE_STRING: {
				cellData = String.valueOf(cell.getStringCellValue());
			}
				break;
			case Cell.CELL_TYPE_BOOLEAN: {
				cellData = String.valueOf(cell.getBooleanCellValue());
			}
				break;
			}
		}
			break;
		case Cell.CELL_TYPE_BLANK: {

		}
			break;
		case Cell.CELL_TYPE_BOOLEAN: {
			cellData = String.valueOf(cell.getBooleanCellValue());
		}
			break;
		default: {
			System.out.println("ERROR - Unknown Value type from excel sheet");
		}
			break;
		}
		if (cellData != null) {
			if (cellData.isEmpty()) {
				cellData = null;
			}
		}
		return cellData;
	}

}
