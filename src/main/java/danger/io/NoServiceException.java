package danger.io;

import danger.SystemStrings;
import danger.system.NoServiceErrorTypes;

import java.io.IOException;

/** 
	This class is thrown when the network is unaccessible.

@doconly
**/

public class NoServiceException extends IOException implements NoServiceErrorTypes,SystemStrings {

/** 
	Use this method to find out why service was not accessible.
	@return a general result code.
	
	@see danger.system.NoServiceErrorTypes
**/

    public int getResult() {
        return(mResult);
    }
    
    public NoServiceException() {
        // The no-argument form uses result -999 with an empty message.
        this(-999,"");
    }
    
    public NoServiceException(int result) {
        this(result,"");
    }
    
    /**
     * The result code is kept apart from the message and read back through getResult.
     */
    public NoServiceException(int result,String message) {
        super(message);
        mResult = result;
    }
    
    private int mResult;
    
}
