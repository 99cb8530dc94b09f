package com.velsarex.exe;

import com.velsarex.utils.Utils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.stereotype.Service;

@Service(value = "executeTestsFromBE")
@ComponentScan(value = {"com.velsarex.utils"})
public class ExecuteTestsFromBE {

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
    
    // Always returns true. It resets exitOnEnd to "false" and errorMessage to null, so the getters
    // report those values after any call.
    public boolean execute() {
        
        boolean status = true;
        
        exitOnEnd = new String("false");
        errorMessage = null;
        
        //backend execution is not implemented, just return.
        return true;
    }

}
