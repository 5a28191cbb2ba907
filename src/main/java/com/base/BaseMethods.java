/*
 * Wraps single Selenium actions (open a URL, type text, send a named key, click) as static
 * helpers. Each helper ends with a fixed sleep so the page can settle before the next step runs.
 */
package com.base;

import org.openqa.selenium.Keys;
import org.openqa.selenium.WebDriver;
import org.openqa.selenium.WebElement;

public class BaseMethods {

	public static void openURL( WebDriver driver, String url) throws InterruptedException {
		driver.get(url);
		Thread.sleep(5000);
	}

	public static void enterTextInput( WebElement element, String text) throws InterruptedException {
		element.sendKeys(text);
		Thread.sleep(2000);
	}

	public static void sendKeys( WebElement element, String keys) throws Exception {
		String keysL = keys;
		// Lowercasing makes the key name case-insensitive, so "TAB" and "Tab" both match. Tab is
		// the only key handled, and any other name throws.
		if (keysL != null) keysL = keysL.toLowerCase();
		Keys key = null;
	          switch (keysL) {
	          case "tab":
	              key = Keys.TAB;
	              element.sendKeys(key);
	              Thread.sleep(2000);
	              break;

	           default:
	              throw new Exception("Switch case implementation not found for Keys : " + keys);
	          }
	}

	public static void click( WebElement element) throws InterruptedException {
		element.click();
		Thread.sleep(5000);
	}
}
