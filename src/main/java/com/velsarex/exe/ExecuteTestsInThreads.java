package com.velsarex.exe;

import com.velsarex.obj.Test;
import com.velsarex.utils.Utils;

import java.util.ArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.ComponentScans;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;

@Service(value = "executeTestsInThreads")
@ComponentScans( 
{ @ComponentScan(value = { "com.velsarex.exe"}), @ComponentScan(value = {"com.velsarex.utils"}) }) 
public class ExecuteTestsInThreads {
    
    private static final Logger logger = LogManager.getLogger(ExecuteTestsInThreads.class);
    
    @Autowired
    private Utils utils;
    
    private ExecuteNumOfTests executeNumOfTests;
    
    private ApplicationContext appcontext;
    
    public ExecuteTestsInThreads() {
    }

    // Splits the list into contiguous chunks, one task per chunk, and blocks until every task has
    // run. Example: 13 tests with 2 threads gives chunks of 6 and 7.
    public void execute(ArrayList<Test> testList) {
        
        int numOfThreads = utils.getNumOfThreads();
        int numOfTests = testList.size();
        int testsForThread = 0;
        int secondsToSleep = 5;
        
        //get beans from configuration file for threads poll and run each thread
        appcontext = new ClassPathXmlApplicationContext("Beans.xml");
        ThreadPoolTaskExecutor taskExecutor = (ThreadPoolTaskExecutor) appcontext.getBean("taskExecutor");
        //get number of thread for number of test and for number of threads from property file
        numOfThreads = this.calculateNumberOfThreads(numOfThreads, numOfTests);
        testsForThread = numOfTests/numOfThreads;
        
        int loc=0;
        for (int i=0; i<numOfThreads; i++) {
            ArrayList<Test> testSubList = new ArrayList<Test>();
            // The last chunk takes the remainder, so every test is assigned exactly once.
            if ((i+1) == numOfThreads) {
                testsForThread += (numOfTests % numOfThreads);
            }
            for (int j=0; j<testsForThread; j++) {
                testSubList.add(testList.get(loc));
                loc++;
            }
            executeNumOfTests = (ExecuteNumOfTests) appcontext.getBean("executeNumOfTests");
            executeNumOfTests.setTestList(testSubList);
            taskExecutor.execute(executeNumOfTests);
        }
        
        //sleep until every task has completed, queued ones included
        for (;;) {
            int count = numOfThreads - (int) taskExecutor.getThreadPoolExecutor().getCompletedTaskCount();
            if (count == 0) {
                taskExecutor.shutdown();
                break;
            }
            else {
                try {
                    Thread.sleep(secondsToSleep*1000);
                }
                catch (InterruptedException ex) {
                    logger.catching(ex);
                }
            }
        }
        ((ClassPathXmlApplicationContext) appcontext).close();
    }
    
    // Aims for 5 tests per thread, rounded up, with at least 1 thread and no more than
    // wantedThreads. Example: 12 tests with 8 wanted gives 3 threads.
    protected int calculateNumberOfThreads(int wantedThreads, int numOfTests) {
        int num = 0;
        
        if (wantedThreads == 1)
            return 1;
        else {
            //want first to execute 5 tests in a thread
            num = numOfTests / 5;
            //if we need less then 5 tests then just need 1 thread
            if (num == 0)
                return 1;
            //we had reminder tests so need another thread.
            if ((numOfTests % 5) > 0)
                num++;
            //never use more threads than wanted
            if (num > wantedThreads)
                return wantedThreads;
            else
                return num;
        }
    }
}
