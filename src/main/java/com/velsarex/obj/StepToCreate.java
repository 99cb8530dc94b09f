package com.velsarex.obj;

/**
 * A step built from a form or a curl line, to be written out as step XML. Besides the step itself it
 * says whether to add an empty validation list and a test element around the step.
 */
public class StepToCreate extends Step {
	private boolean generateEmptyValidation = false;
	private boolean addTestElement = false;
	private String testName = null;
	private String feature = null;
	private String testDescription = null;

	public boolean isGenerateEmptyValidation() {
		return generateEmptyValidation;
	}

	public void setGenerateEmptyValidation(boolean generateEmptyValidation) {
		this.generateEmptyValidation = generateEmptyValidation;
	}

	public boolean isAddTestElement() {
		return addTestElement;
	}

	public void setAddTestElement(boolean addTestElement) {
		this.addTestElement = addTestElement;
	}

	public String getTestName() {
		return testName;
	}

	public void setTestName(String testName) {
		this.testName = testName;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}

	public String getTestDescription() {
		return testDescription;
	}

	public void setTestDescription(String testDescription) {
		this.testDescription = testDescription;
	}
}
