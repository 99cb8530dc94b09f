/*
 * Drives the endpoint that runs a test file from the test directory by name and keeps its test
 * object and results on the shared utils. A later call that names a step reruns only that step,
 * and it needs the whole run from before. resetruntestonline clears that state, so a test that
 * needs an empty state posts it first.
 */
package com.velsarex.menu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.velsarex.AutomaticflowsTestBase;
import com.velsarex.obj.Step;

import java.util.ArrayList;

import org.junit.jupiter.api.Test;

public class RunTestFromUITest extends AutomaticflowsTestBase {

	@Test
	public void runsAFileByNameThenOneOfItsSteps() throws Exception {
		// "products" is given without .xml and still resolves. The single-step results are kept
		// apart from the whole-test results and hold only the named step.
		assertEquals("Success", post("/automaticflows/runtestonline", json("testFile", "products")).get("status"));
		assertTrue(utils.getRunSingleTestTestObject().isSuccessToRun());
		assertTrue(utils.getRunSingleTestResults().toString().contains("Order an iPhone"));

		assertEquals("Success", post("/automaticflows/runtestonline", json("testFile", "products", "stepName", "order")).get("status"));
		assertEquals("Success to execute single step.", utils.getRunSingleTestDescription());
		String single = utils.getRunSingleTestSingleStepResults().toString();
		assertTrue(single.contains("Order an iPhone - execute step - order - only"));
		assertFalse(single.contains("available products"));
	}

	@Test
	public void refusesAStepBeforeTheWholeTestRan() throws Exception {
		// Resetting first drops any run left by another test, so the step request has no whole run
		// to draw on.
		post("/automaticflows/resetruntestonline", "{}");
		assertEquals("Cannot run single test before running the TEST XML.",
				post("/automaticflows/runtestonline", json("testFile", "products", "stepName", "order")).get("description"));
	}

	@Test
	public void excludesAStepAndShowsATestWithoutRunningIt() throws Exception {
		// excludestep marks the named step as skipped and not run while the other steps run; here
		// "order" is the last step of products.xml.
		post("/automaticflows/runtestonline", json("testFile", "products.xml", "excludestep", "order"));
		ArrayList<Step> steps = utils.getRunSingleTestTestObject().getStepList();
		Step order = steps.get(steps.size() - 1);
		assertTrue(order.isSkip());
		assertFalse(order.isRun());
		assertTrue(steps.get(0).isRun());

		// showTestOnly builds the report without running anything, so every step shows Not Run and
		// none shows success.
		assertEquals("Success to generate report.", post("/automaticflows/runtestonline", json("testFile", "products", "showTestOnly", true)).get("description"));
		assertTrue(utils.isRunSingleTestShowTestOnly());
		assertTrue(utils.getRunSingleTestResults().toString().contains("<ovalnotrun>Not Run</ovalnotrun>"));
		assertFalse(utils.getRunSingleTestResults().toString().contains("<ovalsuccess>"));

		post("/automaticflows/resetruntestonline", "{}");
		// After a reset the results and test object are null, while the file name is an empty
		// string.
		assertNull(utils.getRunSingleTestResults());
		assertNull(utils.getRunSingleTestTestObject());
		assertEquals("", utils.getRunSingleTestTestFile());
	}

	@Test
	public void refusesAnUnknownFileOrExcludedStep() throws Exception {
		// An unknown file and an excluded step name that is not in the test are each refused by
		// description.
		assertEquals("Test XML file does not exist.", post("/automaticflows/runtestonline", json("testFile", "missing")).get("description"));
		assertEquals("There is no step name like Exclude Step",
				post("/automaticflows/runtestonline", json("testFile", "token", "excludestep", "nothing")).get("description"));
	}
}
