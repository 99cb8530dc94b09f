package com.velsarex.exe;

import com.velsarex.utils.Utils;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

@Service(value = "executeTestsFromBE")
@ComponentScan(value = {"com.velsarex.utils"})
public class ExecuteTestsFromBE {

    private static final Logger logger = LogManager.getLogger(ExecuteTestsFromBE.class);

    private String runOnBEMode = null;
    private String directoryName = null;
    private String exitOnEnd = null;
    private String errorMessage = null;
    
    @Autowired
    private Utils utils;
    
    @Autowired
    private ReadAndExecuteAllXMLTests executeTests;
    
    public ExecuteTestsFromBE() {
                        
    }
    
    public String getErrorMessage() {
        return this.errorMessage;
    }
    
    public String getExitOnEnd() {
        return this.exitOnEnd;
    }
    
    // When runOnBEMode is "true" (any case), runs every test under the test directory and writes the
    // report, as POST /automaticflows/runtests does, and exitOnEnd takes the exitOnEnd setting. It
    // returns false, with errorMessage set, when that run fails. Otherwise it runs nothing, exitOnEnd
    // stays "false" and it returns true.
    public boolean execute() {
        
        boolean status = true;
        
        exitOnEnd = "false";
        errorMessage = null;
        runOnBEMode = utils.getRunOnBEMode();
        
        if (!"true".equalsIgnoreCase(runOnBEMode)) {
            return true;
        }
        exitOnEnd = utils.getExitOnEnd();
        directoryName = utils.getTestDirectory();
        
        utils.setCurrentTestDirectory(directoryName);
        errorMessage = utils.checkPropertiesFile();
        if (errorMessage == null) {
            executeTests.setRootDirectory(directoryName);
            status = executeTests.execute();
            if (status) {
                logger.info("Report: " + executeTests.getReportNameAndPath());
                return true;
            }
            errorMessage = executeTests.getErrorMessage();
        }
        logger.error("Failed to run the tests of " + directoryName + ". " + errorMessage);
        return false;
    }

}
