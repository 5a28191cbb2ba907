/*
 * Runs HybridRunner through TestNG, as the suite file does, on the shipped sample and on small
 * workbooks written here, in the Chromium set by the webdriver.chrome.driver and chrome.args
 * settings, and checks the results TestNG reports and the state of each case's page.
 */
package com.base;

import static org.testng.Assert.assertEquals;
import static org.testng.Assert.assertTrue;

import com.zenmenia.TestCase;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.testng.IInvokedMethod;
import org.testng.IInvokedMethodListener;
import org.testng.ITestListener;
import org.testng.ITestResult;
import org.testng.TestNG;
import org.testng.annotations.AfterClass;
import org.testng.annotations.BeforeClass;
import org.testng.annotations.Test;
import org.testng.xml.XmlClass;
import org.testng.xml.XmlSuite;
import org.testng.xml.XmlTest;

/**
 * Each test method reads results that runSampleAndErrorWorkbooks collects once, except those that
 * write and run their own workbooks.
 */
public class HybridRunnerTest {

	/**
	 * Column titles of the TestCase sheet, in the order step() fills them; index 3 is the case
	 * flag and index 8 the object file, which some tests overwrite by index.
	 */
	private static final String[] HEADER = {"S.No", "Test Case Number", "Test Case Name", "Is Execute Test Case?", "Step Number", "Is Execute Test Step?", "Is Optional Step?", "Keyword", "Object File", "Object Name", "No of Inputs", "Input 1"};
	/**
	 * Relative to resources/ObjectRepository when written, and also the Object File cell value, so
	 * MissingObject_1 expects this same text in its message.
	 */
	private static final String OBJECTS = "test-tmp/Objects.xls";
	/**
	 * Both folders are created before any workbook is written, because write() opens its output
	 * stream without creating parent folders, and both are emptied and removed after the class.
	 */
	private final File workbooks = new File("resources/test-tmp");
	private final File repository = new File("resources/ObjectRepository/test-tmp");
	private Recorder sample;
	private Recorder errors;

	/** Keeps each case's TestNG result and, after it ran, the heading and focus text of its page. */
	static class Recorder implements ITestListener, IInvokedMethodListener {
		/**
		 * Keyed by case name, so a later result under the same name replaces an earlier one.
		 */
		final Map<String, ITestResult> results = new HashMap<String, ITestResult>();
		final Map<String, String> pages = new HashMap<String, String>();

		/**
		 * A run that gets more than one parameter carries a TestCase second, and its name such as
		 * SearchPage_1 identifies it. Otherwise the method name is used, for example
		 * executeTestCase when the workbook fails before any case is made.
		 */
		static String name(ITestResult result) {
			Object[] parameters = result.getParameters();
			return parameters.length > 1 ? ((TestCase) parameters[1]).getTestCaseName() : result.getName();
		}

		public void onTestSuccess(ITestResult result) { results.put(name(result), result); }
		public void onTestFailure(ITestResult result) { results.put(name(result), result); }
		public void onTestSkipped(ITestResult result) { results.put(name(result), result); }

		/**
		 * Reads HybridRunner's private static driver by reflection once each test method returns.
		 * Any failure, such as a missing field, a null driver or an absent element, records "no
		 * page" instead. Example value: "Results for selenium|next".
		 */
		public void afterInvocation(IInvokedMethod method, ITestResult result) {
			if (!method.isTestMethod()) return;
			try {
				Field field = HybridRunner.class.getDeclaredField("driver");
				field.setAccessible(true);
				WebDriver driver = (WebDriver) field.get(null);
				pages.put(name(result), driver.findElement(By.id("heading")).getText() + "|" + driver.findElement(By.id("focused")).getText());
			} catch (Exception e) {
				pages.put(name(result), "no page");
			}
		}

		/**
		 * The name must have been recorded; otherwise results.get returns null and this call
		 * throws.
		 */
		int status(String name) { return results.get(name).getStatus(); }

		String message(String name) {
			String messages = "";
			// Walks the whole cause chain, one line per message, so callers' contains checks match
			// a message at any depth; a null message appears as "null".
			for (Throwable t = results.get(name).getThrowable(); t != null; t = t.getCause()) messages += t.getMessage() + "\n";
			return messages;
		}
	}

	private static Recorder run(TestNG testng) {
		Recorder recorder = new Recorder();
		// Default listeners are off, so the nested runs write no report files; the recorder is
		// added before run() and is complete when run() returns.
		testng.setUseDefaultListeners(false);
		testng.addListener(recorder);
		testng.run();
		return recorder;
	}

	private static Recorder runWorkbook(String workbook) {
		// Builds in memory the suite a suite file would describe, passing the workbook path,
		// relative to resources, as excel.file.name.
		XmlSuite suite = new XmlSuite();
		suite.getParameters().put("excel.file.name", workbook);
		new XmlTest(suite).getXmlClasses().add(new XmlClass(HybridRunner.class));
		TestNG testng = new TestNG();
		testng.setXmlSuites(List.of(suite));
		return run(testng);
	}

	/**
	 * Writes rows into a workbook under resources/, creating no cell for a null value, as for a cell
	 * never filled in; the sheets are named TestCase and Parameters in that order.
	 */
	private static void write(String path, String[][]... sheets) throws Exception {
		// The extension picks the format: .xls gives the older binary workbook, anything else an
		// .xlsx one.
		Workbook workbook = path.endsWith(".xls") ? new HSSFWorkbook() : new XSSFWorkbook();
		for (int s = 0; s < sheets.length; s++) {
			Sheet sheet = workbook.createSheet(s == 0 ? "TestCase" : "Parameters");
			for (int r = 0; r < sheets[s].length; r++) {
				Row row = sheet.createRow(r);
				for (int c = 0; c < sheets[s][r].length; c++) {
					if (sheets[s][r][c] != null) row.createCell(c).setCellValue(sheets[s][r][c]);
				}
			}
		}
		// Fails if the folder under resources does not exist.
		try (OutputStream out = new FileOutputStream(new File("resources", path))) {
			workbook.write(out);
		}
	}

	private static String[] step(String number, String name, String keyword, String objectName, String count, String... inputs) {
		// Eleven fixed columns, then the inputs from index 11 on. S.No and step number are always
		// "1". A null number also leaves the flag cell empty, and a null objectName leaves the
		// object file empty. Example: step("4", "UnsupportedKey", "openURL", null, "1", "<url>")
		// puts openURL at 7, "1" at 10 and "<url>" at 11.
		String[] row = new String[11 + inputs.length];
		String[] values = {"1", number, name, number == null ? null : "Y", "1", "Y", "N", keyword, objectName == null ? null : OBJECTS, objectName, count};
		System.arraycopy(values, 0, row, 0, 11);
		System.arraycopy(inputs, 0, row, 11, inputs.length);
		return row;
	}

	@BeforeClass
	public void runSampleAndErrorWorkbooks() throws Exception {
		TestNG testng = new TestNG();
		testng.setTestSuites(List.of("testng.xml"));
		// The shipped suite runs first, before any temporary workbook exists.
		sample = run(testng);

		workbooks.mkdirs();
		repository.mkdirs();
		// Repository rows: box is located by name q, and byXpath by xpath //input.
		write("ObjectRepository/" + OBJECTS, new String[][] {{"S.No", "Object Name", "Located By", "Locator Value"}, {"1", "box", "name", "q"}, {"2", "byXpath", "xpath", "//input"}});
		String[] missingRepository = step("5", "MissingRepository", "click", "box", "0");
		// Points this step at a repository file that is never written, so MissingRepository_1 ends
		// in FileNotFoundException.
		missingRepository[8] = "test-tmp/None.xls";
		// The continuation row under UnsupportedKey has no test case number, name or flag cells.
		write("test-tmp/Errors.xls", new String[][] {HEADER,
				step("1", "UnknownKeyword", "pressButton", null, "0"),
				step("2", "UnknownLocator", "click", "byXpath", "0"),
				step("3", "MissingObject", "click", "nothing", "0"),
				step("4", "UnsupportedKey", "openURL", null, "1", "<url>"),
				step(null, null, "sendKeys", "box", "1", "enter"), missingRepository},
				new String[][] {{"url"}, {Paths.get("resources", "page.html").toAbsolutePath().toUri().toString()}});
		errors = runWorkbook("test-tmp/Errors.xls");
	}

	/**
	 * alwaysRun makes cleanup happen even when the setup method failed. Only files directly inside
	 * each folder are deleted, which is enough since write() creates no subfolders.
	 */
	@AfterClass(alwaysRun = true)
	public void deleteWorkbooks() {
		for (File folder : new File[] {workbooks, repository}) {
			for (File file : folder.listFiles()) file.delete();
			folder.delete();
		}
	}

	@Test
	public void suiteFileRunsEachCaseOfTheWorkbookInTheBrowser() {
		// The sample workbook yields six recorded runs in all.
		assertEquals(sample.results.size(), 6);
		assertEquals(sample.status("SearchPage_1"), ITestResult.SUCCESS);
		assertEquals(sample.status("SearchPage_2"), ITestResult.SUCCESS);
	}

	@Test
	public void parameterizedCaseRunsOncePerParametersRowWithItsValues() throws Exception {
		assertTrue(sample.results.keySet().containsAll(List.of("SearchPage_1", "SearchPage_2", "NotExecuted_1", "NotExecuted_2")));
		assertEquals(sample.pages.get("SearchPage_2"), "Results for testng|next");
		// A Parameters sheet with its header row only gives a parameterized case no rows, so the
		// run records nothing.
		write("test-tmp/NoRows.xlsx", new String[][] {HEADER, step("1", "NoRows", "click", "box", "0")}, new String[][] {{"url"}});
		assertTrue(runWorkbook("test-tmp/NoRows.xlsx").results.isEmpty());
	}

	@Test
	public void builtInKeywordsActOnElementsFoundByNameAndCss() {
		// openURL loads the page, enterTextInput types into the visible q field (found by name),
		// sendKeys tab moves the focus on, and click on #search (found by css) writes the heading.
		assertEquals(sample.pages.get("SearchPage_1"), "Results for selenium|next");
	}

	@Test
	public void customKeywordIsCalledThroughTheBundle() {
		assertEquals(sample.status("SearchPage_1"), ITestResult.SUCCESS);
		assertTrue(errors.message("UnknownKeyword_1").contains("Implementation of Keyword 'pressButton' not found!"));
	}

	@Test
	public void flagsDecideWhichCasesAndStepsRunAndWhichFailuresCount() {
		assertEquals(sample.status("NotExecuted_1"), ITestResult.SKIP);
		assertTrue(sample.message("NotExecuted_1").contains("Skipping test case as its marked for not to execute in Excel"));
		// SearchPage passes with a failing step marked N and a failing optional step.
		assertEquals(sample.status("SearchPage_1"), ITestResult.SUCCESS);
		assertEquals(sample.status("RequiredStepFails_1"), ITestResult.FAILURE);
		assertTrue(sample.message("RequiredStepFails_1").contains("No visible element found with located by 'css' and locator values as '#hidden'"));
	}

	@Test
	public void xlsWorkbookIsRead() {
		// An exact set of five names: the continuation row without a number adds no case of its
		// own.
		assertEquals(errors.results.keySet(), Set.of("UnknownKeyword_1", "UnknownLocator_1", "MissingObject_1", "UnsupportedKey_1", "MissingRepository_1"));
	}

	@Test
	public void browserErrorsEndInTheirOwnMessages() {
		assertTrue(errors.message("UnknownLocator_1").contains("Implementation of Object located by 'xpath' not found!"));
		assertTrue(errors.message("MissingObject_1").contains("Object name 'nothing' not found in repository at location : " + OBJECTS));
		assertTrue(errors.message("UnsupportedKey_1").contains("Switch case implementation not found for Keys : enter"));
		assertEquals(errors.status("UnsupportedKey_1"), ITestResult.FAILURE);
		assertTrue(errors.results.get("MissingRepository_1").getThrowable() instanceof FileNotFoundException);
	}

	@Test
	public void workbookErrorsEndInTheirOwnMessages() throws Exception {
		String[] badFlag = step("1", "BadFlag", "click", "box", "0");
		// Any flag value other than Y or N.
		badFlag[3] = "X";
		write("test-tmp/BadFlag.xlsx", new String[][] {HEADER, badFlag}, new String[][] {{"url"}, {"x"}});
		assertTrue(runWorkbook("test-tmp/BadFlag.xlsx").message("executeTestCase").contains("Invalid value in column 'Is Execute Test Case?'. It should contain either 'Y' or 'N'. Value found : X"));

		// The count cell says 2, but only one input follows.
		write("test-tmp/BadCount.xlsx", new String[][] {HEADER, step("1", "BadCount", "openURL", null, "2", "x")}, new String[][] {{"url"}, {"x"}});
		assertTrue(runWorkbook("test-tmp/BadCount.xlsx").message("executeTestCase").contains("Count of inputs passed not matched with value passed in 'No of Inputs' column. Value in column : 2 and Count of Inputs : 1"));

		// Missing.xlsx is never written; the expected text is the file-open error naming the path.
		assertTrue(runWorkbook("test-tmp/Missing.xlsx").message("executeTestCase").contains("Missing.xlsx (No such file or directory)"));
	}
}
