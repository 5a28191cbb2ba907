/*
 * Runs keyword-driven TestNG tests read from an Excel workbook. preSuite stores the workbook path
 * and loads the custom keyword bundle. The data provider then reads the test cases, expands each
 * into one case per parameter row, and feeds them to executeTestCase. Each step goes through
 * performAction, which resolves an element from a cached object repository and dispatches the
 * keyword to BaseMethods, or by reflection to a static method named in the bundle. A fresh Chrome
 * driver, held in a static field, is opened before each test invocation and quit after it.
 */
package com.base;

import com.zenmenia.Objects;
import com.zenmenia.TestCase;
import com.zenmenia.TestStep;
import com.solnedex.ReadExcelFile;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.openqa.selenium.By;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.testng.SkipException;
import org.testng.annotations.AfterMethod;
import org.testng.annotations.BeforeMethod;
import org.testng.annotations.BeforeSuite;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Parameters;
import org.testng.annotations.Test;

public class HybridRunner {

	/**
	 * Shared by every method of the class. preSetup replaces it before each test invocation and
	 * cleanUp quits it afterwards, so it is usable only while a test runs.
	 */
	private static WebDriver driver;
	/**
	 * Set in preSuite and read by the data provider, so preSuite must run before the data
	 * provider.
	 */
	private static String excelFilePath;
	/**
	 * Maps each custom keyword to a "package.Class.method" path. Keys are matched exactly as
	 * written in the sheet, without trimming or lowercasing.
	 */
	private static ResourceBundle customMehtodsProperties;
	/**
	 * Cache of parsed object repositories keyed by file location, so each repository file is read
	 * once per runner instance.
	 */
	private Map<String, Map<String, Objects>> objectRepoMap = new HashMap<String, Map<String, Objects>>();
	
	@Parameters({"excel.file.name"})
	@BeforeSuite(alwaysRun = true)
	public void preSuite( String excelFilePath) {
		HybridRunner.excelFilePath = excelFilePath;
		System.out.println("Load custom methods");
		// Looks up the CustomMehtods bundle on the classpath. If the bundle is missing, getBundle
		// throws MissingResourceException and suite setup fails.
		customMehtodsProperties = ResourceBundle.getBundle("CustomMehtods");
		System.out.println("Number of custom methods loaded : " + customMehtodsProperties.keySet().size());
	}
	
	@BeforeMethod(alwaysRun = true)
	public void preSetup() throws InterruptedException {
		// The webdriver.chrome.driver setting, when given, replaces this path; chrome.args adds
		// browser arguments separated by spaces.
		String exePath = System.getProperty("webdriver.chrome.driver", "C:\\Selenium_Automation\\selenium\\chromedriver\\chromedriver.exe");
		System.setProperty("webdriver.chrome.driver", exePath);
		ChromeOptions options = new ChromeOptions();
		String chromeArgs = System.getProperty("chrome.args", "").trim();
		if (!chromeArgs.isEmpty()) options.addArguments(chromeArgs.split("\\s+"));
		driver = new ChromeDriver(options);
		driver.manage().window().maximize();
		Thread.sleep(2000);
		System.out.println("Chrome driver initialized");
	}

	@AfterMethod(alwaysRun = true)
	public void cleanUp() {
		driver.quit();
	}

	/**
	 * Expands one raw test case into getNoOfParamRows copies, one per parameter row. Each copy
	 * gets a 1-based name suffix, keeps the step flags, keyword and object, and replaces every
	 * input of the form <name> with row i of that parameter's column. Example: case Login with two
	 * rows and input <user> whose column is [a, b] yields Login_1 with input a and Login_2 with
	 * input b. Zero rows yields an empty list, so that case never runs.
	 */
	private List<TestCase> parameterizeTestCases(TestCase testCase) throws Exception {
		List<TestCase> parameterizedList = new ArrayList<TestCase>();
		Map<Integer, TestStep> testStepMap = testCase.getTestSteps();
		Map<String, List<String>> paramMap = testCase.getParamMap();
		int noOfParamRows = testCase.getNoOfParamRows();
		
		String nIsExecuteTestCase = "N";
		if (testCase.isExecuteTestCase()) nIsExecuteTestCase = "Y";
		// The copies get -1 rows and a null parameter map because their inputs are already
		// resolved.
		int nNoOfParamRows = -1;
		Map<String, List<String>> nParamMap = null;
		
		for (int i = 0; i < noOfParamRows; i++) {
			String ntestCaseName = testCase.getTestCaseName() + "_" + (i + 1);
			TestCase nTestCase = new TestCase(ntestCaseName, nIsExecuteTestCase, nNoOfParamRows, nParamMap);
			
			for (Integer stepNumber : testStepMap.keySet()) {
				// Parameterize input
				TestStep cStep = testStepMap.get(stepNumber);
				List<String> inputs = cStep.getInputs();
				List<String> nInputs = new ArrayList<String>();
				
				if (inputs != null && !inputs.isEmpty()) {
					for (String input : inputs) {
						String value = input;
						// An input counts as a placeholder only when it both starts with < and
						// ends with >. Any other input is copied unchanged.
						if (input.charAt(0) == '<' && input.charAt(input.length() - 1) == '>') {
							String keyword = input.substring(1, input.length() - 1);
							List<String> paramValue = paramMap.get(keyword);
							value = paramValue.get(i);
						}
						nInputs.add(value);
					}
				}
				String isExecuteTestStep = "N";
				if (cStep.isExecuteTestStep()) isExecuteTestStep = "Y";
				String isOptionalStep = "N";
				if (cStep.isOptionalStep()) isOptionalStep = "Y";
				
				// The boolean flags are turned back into the Y/N strings this constructor is
				// called with, and the input count is passed as text.
				TestStep nStep = new TestStep(isExecuteTestStep, isOptionalStep, cStep.getActionKeyword(), cStep.getObjectFileLocation(), cStep.getObjectName(), cStep.getNoOfInputs() + "", nInputs);							
				nTestCase.addTestSteps(stepNumber, nStep);
			}
			parameterizedList.add(nTestCase);
		}
		return parameterizedList;
	}
	
	@DataProvider(name = "get_excel_testcases")
	public Object[][] getExcelTestCases() throws Exception {
		ReadExcelFile readExcelFile = new ReadExcelFile();
		Map<Integer, TestCase> excelTests = readExcelFile.getTestCaseDetails(excelFilePath);
		List<Integer> testCounterList = new ArrayList<Integer>();
		List<TestCase> testCaseList = new ArrayList<TestCase>();

		for (Integer testCounter : excelTests.keySet()) {
			TestCase rawTestCase = excelTests.get(testCounter);
			List<TestCase> parameterizedList = parameterizeTestCases(rawTestCase);
			for (TestCase testCase : parameterizedList)	 {
				testCounterList.add(testCounter);
				testCaseList.add(testCase);
			}
		}

		// Copies the two parallel lists into an N x 2 array, one row per call of the two-argument
		// test method.
		Object[][] returnObj = new Object[testCounterList.size()][2];
		for (int i = 0; i < testCounterList.size(); i++) {
			returnObj[i][0] = testCounterList.get(i);
			returnObj[i][1] = testCaseList.get(i);
		}
		System.out.println("No of test cases : " + returnObj.length);
		return returnObj;
	}
	
	@Test(dataProvider = "get_excel_testcases")
	public void executeTestCase(Integer testCounter,  TestCase testCase) throws Exception {
		try {
			System.out.println("Starting Test case number [" + testCounter + "] and Name [" + testCase.getTestCaseName() + "]");
			// SkipException makes TestNG report the case as skipped rather than failed.
			if (!testCase.isExecuteTestCase()) {
				throw new SkipException("Skipping test case as its marked for not to execute in Excel");
			}
			Map<Integer, TestStep> testStepMap = testCase.getTestSteps();
			for (Integer stepCounter : testStepMap.keySet()) {
				TestStep testStep = testStepMap.get(stepCounter);
				// A step marked N is passed over without affecting the result of the case.
				if (!testStep.isExecuteTestStep()) {
					System.out.println("Skipping step as its marked N in excel. Step details : " + testStep.toString());
					continue;
				}
				// A failing step ends the case unless the step is marked optional, in which case
				// execution moves on to the next step.
				try {
					performAction(driver, testStep);
				} catch (Exception e) {
					if (testStep.isOptionalStep()) {
						System.out.println("Not failing test as Step is marked as Optional in excel. Step details : " + testStep.toString());
						continue;
					}
					throw e;
				}
			}
		} catch (Exception e) {
			// The stack trace is printed before rethrowing so the cause also appears in console
			// output.
			e.printStackTrace();
			throw e;
		}
	}
	
	private void performAction( WebDriver driver, TestStep testStep) throws Exception {
		boolean isExecuteStep = testStep.isExecuteTestStep();
		boolean isOptionalStep = testStep.isOptionalStep();
		String keyWord = testStep.getActionKeyword();
		String objectFileLocation = testStep.getObjectFileLocation();
		String objectName = testStep.getObjectName();
		List<String> input = testStep.getInputs();
		
		System.out.print( "Performing action with parameters :  " + "Keyword = " + keyWord + ", Is Execute Step = " + isExecuteStep
				          + ", Is Optional Step = " + isOptionalStep + ", Object File Location = " + objectFileLocation + ", Object Name = "+ objectName + ", Inputs = " );
		if (input != null) {
			System.out.println(Arrays.toString(input.toArray()));			
		} else {
			System.out.println("NULL");
		}
		
		WebElement element = null;
		// A blank object location means the keyword needs no element, and element stays null for
		// it.
		if (objectFileLocation != null && !objectFileLocation.isEmpty()) {
			// Load the object repository
			Map<String, Objects> objectList = null;
			if (!objectRepoMap.containsKey(objectFileLocation)) {
				System.out.println("Object repository not loaded. Loadin from path : " + objectFileLocation);
				objectList = getObjects(objectFileLocation);
				objectRepoMap.put(objectFileLocation, objectList);
			} else {
				System.out.println("Object repository already loaded");
				objectList = objectRepoMap.get(objectFileLocation);				
			}
			
			// Fails with a message naming both the object and the repository when the name is
			// absent from the loaded map.
			if (!objectList.containsKey(objectName)) {
				throw new Exception("Object name '" + objectName + "' not found in repository at location : " + objectFileLocation);
			}
			
			// Read the object from the loaded object details
			System.out.println("Getting actual element on which action to be performed");
			Objects cObject = objectList.get(objectName);
			element = getElement(driver, cObject);
			System.out.println("Element found : " + element);
		}

		// Built-in keywords match case-insensitively; custom ones use the keyword as written
		String keyWordLower = keyWord;
		if (keyWordLower != null) keyWordLower = keyWordLower.trim().toLowerCase();
		switch (keyWordLower) {
		case "openurl":
			// The URL, text and key keywords read only the first input and trim it. Click takes no
			// input.
			String url = input.get(0);
			if (url != null ) url = url.trim();
			BaseMethods.openURL(driver, url);
			break;

		case "entertextinput":
			String text = input.get(0);
			if (text != null ) text = text.trim();
			BaseMethods.enterTextInput(element, text);
			break;
			
		case "sendkeys":
			String keys = input.get(0);
			if (keys != null ) keys = keys.trim();
			BaseMethods.sendKeys(element, keys);
			break;
			
		case "click":
			BaseMethods.click(element);
			break;				

		default:
			// For an unknown keyword, every registered custom keyword is printed before failing,
			// to show which names are available.
			if (!customMehtodsProperties.containsKey(keyWord)) {			
				System.out.println("Following custom methods found : ");
				for (String customMethodNames : customMehtodsProperties.keySet()) {
					System.out.println("\t" + customMethodNames);
				}
				throw new Exception("Implementation of Keyword '" + keyWord + "' not found!");
			} else {
				String methodPath = customMehtodsProperties.getString(keyWord);
				callCustomMethod(methodPath, driver, element, input);
			}
		}
	}

	/**
	 * Splits the path on dots: everything before the last dot is the class name and the last
	 * segment is the method name. So com.app.Steps.login loads class com.app.Steps and method
	 * login. The method is looked up with one String parameter per input and invoked with a null
	 * target. It must therefore be public, static and take exactly input.size() String arguments.
	 */
	private void callCustomMethod(String methodPath, WebDriver driver, WebElement element, List<String> input) throws ClassNotFoundException, NoSuchMethodException, SecurityException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
		String[] splittedString = methodPath.split("\\.");
		
		String mClass = null;
		for (int i = 0; i < splittedString.length - 1; i++) {
			if (mClass == null) {
				mClass = splittedString[i];
			} else {
				mClass = mClass + "." + splittedString[i];
			}
		}
		String mMethod = splittedString[splittedString.length - 1];
		System.out.println("Class to load : " + mClass);
		System.out.println("Method to load : " + mMethod);
		
		//load the class
		Class<?> clazz = Class.forName(mClass);
		
		//load the method
		Class[] methodParamType = new Class[input.size()];
		Object[] methodParamValues = new Object[input.size()];
		for (int i = 0; i < methodParamType.length; i++) {
			methodParamType[i] = String.class;
			methodParamValues[i] = input.get(i);
		}
		Method method = clazz.getMethod(mMethod, methodParamType);

		//invoke the method
		method.invoke(null, methodParamValues);
	}

	/**
	 * Returns the first displayed match, checked in the order findElements returned them. Hidden
	 * matches are skipped, and an exception is thrown when none is visible.
	 */
	private WebElement getElement(WebDriver driver, Objects cObject) throws Exception {
		String locatedBy = cObject.getObjectLocatedBy();
		String locatorValue = cObject.getObjectLocatorValue();
		List<WebElement> elements = getElements(driver, cObject);
		System.out.println("Number of visible element found with located by '" + locatedBy + "' and locator values as '" + locatorValue + "' are : " + elements.size());
		
		for (WebElement element: elements) {
			if (element.isDisplayed()) {
				return element;
			}
		}
		throw new Exception("No visible element found with located by '" + locatedBy + "' and locator values as '" + locatorValue + "'");
	}

	private List<WebElement> getElements(WebDriver driver, Objects cObject) throws Exception {
		String locatedBy = cObject.getObjectLocatedBy();
		if (locatedBy != null) locatedBy = locatedBy.trim().toLowerCase();
		String locatorValue = cObject.getObjectLocatorValue();
		
		// Locator types are trimmed and lowercased before matching. Only css and name are handled,
		// and any other type throws.
		switch (locatedBy) {
		case "css":
			System.out.println("Finding element by CSS Selector and locator value : " + locatorValue);
			return driver.findElements(By.cssSelector(locatorValue));

		case "name":
			System.out.println("Finding element by Name and locator value : " + locatorValue);
			return driver.findElements(By.name(locatorValue));
			
		default:
			throw new Exception("Implementation of Object located by '" + locatedBy + "' not found!");			
		}
	}

	private Map<String, Objects> getObjects( String objectFileLocation) throws Exception {
		ReadExcelFile readExcelFile = new ReadExcelFile();
		// Repository paths from the sheet are resolved under the ObjectRepository folder, relative
		// to the working directory.
		return readExcelFile.getObjectDetails("ObjectRepository" + File.separator + objectFileLocation);
	}
	
}
