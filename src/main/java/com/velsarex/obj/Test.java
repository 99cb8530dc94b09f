/*
 * Holds one test: its file name, description, global parameters, steps, parse status and total run
 * time. clone builds a copy holding either all steps of another test or one chosen step. compareTo
 * orders tests by total milliseconds, ascending.
 */
package com.velsarex.obj;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class Test implements Comparable{
	/**
	 * Package-visible flags: successToRun starts false and successToParssFile starts true until a
	 * setter changes them.
	 */
	boolean successToRun = false;
	boolean successToParssFile = true;
	private String errorParseFile = null;
	private String  fileName = null;
	private String  description = null;
	private HashMap<String,String> globalParams = null;
	private ArrayList<Step> stepList = null;
	private String xmlTestName = null;
	private String feature = null;
	private long totalMiliseconds = 0;
	
	/**
	 * Copies test into this object; the source step list must not be null, or size() throws
	 * NullPointerException. With a null stepName every step is copied through Step.clone.
	 * Otherwise only the stepNumber-th step (counting from 1) whose name matches ignoring case is
	 * copied, and the loop stops. Example: for steps A, B, a with stepName a and stepNumber 2, A
	 * raises mone to 2, B is skipped, and the third step is copied. With no match or stepNumber
	 * below 1, stepList ends up empty. Run flags, parse error and total time are not copied.
	 */
	public void clone(Test test , String stepName , int stepNumber){
		this.fileName = test.getFileName();
		this.description = test.getDescription();
		this.globalParams = cloneHashMap(test.getGlobalParams());
		boolean toExit = false;
		int mone=1;
		stepList = new ArrayList<Step>();
		for(int i=0;i<test.getStepList().size() && !toExit;i++){
			if(stepName==null){
				Step step = new Step(); 
				step.clone(test.getStepList().get(i));
				stepList.add(step);
			}else{
				if(stepName.equalsIgnoreCase(test.getStepList().get(i).getName())){
					if(mone==stepNumber){
						Step step = new Step(); 
						step.clone(test.getStepList().get(i));
						stepList.add(step);
						toExit = true;
					}else{
						mone++;
					}
				}
			}
		}
		this.xmlTestName = test.getXmlTestName();
		this.feature = test.getFeature();
	}
	
	public HashMap<String,String> cloneHashMap(HashMap<String,String> hashToClone){
		HashMap<String,String> hashMap = null;
		// Unlike Step.cloneHashMap, an empty map yields a new empty map here; only null yields
		// null.
		if(hashToClone==null ){
			return null;
		}
	
		hashMap  = new HashMap<String,String>();
		for (Map.Entry<String,String> set : hashToClone.entrySet()){
			String key = set.getKey();
			String value = set.getValue();	
			hashMap.put(key, value);
		}
		return hashMap;
	}

	public boolean isSuccessToRun() {
		return successToRun;
	}

	public void setSuccessToRun(boolean successToRun) {
		this.successToRun = successToRun;
	}

	public boolean isSuccessToParssFile() {
		return successToParssFile;
	}

	public void setSuccessToParssFile(boolean successToParssFile) {
		this.successToParssFile = successToParssFile;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	

	public String getDescription() {
		return description;
	}

	public void setDescription(String desc) {
		this.description = desc;
	}

	public String getErrorParseFile() {
		return errorParseFile;
	}

	public void setErrorParseFile(String errorParseFile) {
		this.errorParseFile = errorParseFile;
	}
	

	public HashMap<String,String> getGlobalParams() {
		return globalParams;
	}

	public void setGlobalParams(HashMap<String,String> globalParams) {
		this.globalParams = globalParams;
	}

	public ArrayList<Step> getStepList() {
		return stepList;
	}

	public void setStepList(ArrayList<Step> stepList) {
		this.stepList = stepList;
	}

	public String getXmlTestName() {
		return xmlTestName;
	}

	public void setXmlTestName(String xmlTestName) {
		this.xmlTestName = xmlTestName;
	}

	public String getFeature() {
		return feature;
	}

	public void setFeature(String ftr) {
		this.feature = ftr;
	}

	public long getTotalMiliseconds() {
		return totalMiliseconds;
	}

	public void setTotalMiliseconds(long totalMiliSec) {
		this.totalMiliseconds = totalMiliSec;
	}	
	
	/**
	 * Orders by totalMiliseconds ascending: 500 against 200 gives 300, so this test sorts after
	 * the other. The argument must be a Test, or the cast throws ClassCastException.
	 */
	@Override
	public int compareTo(Object temp) {
		long timeDiff = 0;
		long otherTotalMiliseconds = ((Test)temp).getTotalMiliseconds();
		//Ascending order by total time
		timeDiff = this.getTotalMiliseconds() - otherTotalMiliseconds;
		return (int)timeDiff;	
		}
}
