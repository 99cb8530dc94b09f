package com.velsarex.exe;

import com.velsarex.obj.Test;

import java.util.ArrayList;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * Runs the given tests one after another on its own thread; call setTestList before starting it.
 */
public class ExecuteNumOfTests implements Runnable{
	private ExecuteTest executeTest;
	private ArrayList<Test> testList;
	private ApplicationContext appcontext;
	
	public void setTestList(ArrayList<Test> tList) {
		testList = tList;
	}

	@Override
	public void run() {
		// A new context is built from Beans.xml on every run, even when there are no tests, and
		// closed once the bean is taken.
		appcontext =  new ClassPathXmlApplicationContext("Beans.xml");
    	executeTest = (ExecuteTest)appcontext.getBean("executeTest");    
    	((ClassPathXmlApplicationContext) appcontext).close();
    	
    	if ((testList== null) || (testList.isEmpty())) {
			return;
		}
    	else {
    		// An exception from one test stops the rest of the list.
    		for (Test test : testList) {
    			executeTest.execute(test);    	
    		}    		
    	}
		
	}
}
